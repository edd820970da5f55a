/*
 * Shows a dialog with a number picker from page 1 to the page count stored in the fragment
 * arguments, and hands the chosen page to the hosting activity when OK is pressed. newInstance
 * stores the page count, and onCreateDialog reads it together with an optional starting page under
 * CURRENT_PAGE, which defaults to 1. createPicker pairs the picker view with a getter that reads
 * the picker's value. The OK click calls that getter and passes the result to the activity if it
 * implements OnPageSelected.
 */
package com.zenbevel.newsreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Pair;
import android.view.View;
import android.widget.NumberPicker;

public final class GotoPageDialogFragment extends AppCompatDialogFragment {

    private static final String NUMPAGES = "com.zenbevel.newsreader.GotoPageDialogFragment.NUMPAGES";
    public static final String CURRENT_PAGE = "com.zenbevel.newsreader.GotoPageDialogFragment.CURRENT_PAGE";
    private int mNumPages;

    /**
     * Creates the dialog, storing the number of pages in its arguments.
     *
     * @param numPages
     */

    public static GotoPageDialogFragment newInstance(int numPages) {
        // Use this factory rather than the constructor, because onCreateDialog reads the page
        // count from the arguments set here.
        GotoPageDialogFragment fragment = new GotoPageDialogFragment();
        Bundle args = new Bundle();
        args.putInt(NUMPAGES, numPages);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //get the number of pages of the section
        Bundle args = getArguments();
        // The arguments must exist, as newInstance guarantees; a fragment built without them would
        // fail on this call.
        mNumPages = args.getInt(NUMPAGES);
        // Callers may put CURRENT_PAGE into the arguments before showing; without it the picker
        // opens at page 1.
        int currentPage = args.getInt(CURRENT_PAGE, 1);
        // Removing the key after reading means a later onCreateDialog on the same arguments starts
        // at page 1 again.
        args.remove(CURRENT_PAGE);

        final Pair<View, IGetPageNum> pair = createPicker(currentPage);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Seleccione la página para ver")
                .setView(pair.first)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // If the host activity does not implement OnPageSelected, the cast
                            // throws and the catch below turns OK into a no-op.
                            OnPageSelected listener = (OnPageSelected) getActivity();
                            // The getter reads the picker when OK is clicked, so the page the user
                            // last scrolled to is delivered, not the starting one.
                            listener.onPageSelected(pair.second.getPageNum());
                        }catch(ClassCastException e) {
                            //no listener, do nothing
                        }
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Lets the click listener read the page without knowing that the view is a NumberPicker.
     */
    private interface IGetPageNum {
        int getPageNum();
    }

    public interface OnPageSelected {
        void onPageSelected(int pageNum);
    }

    @NonNull
    private Pair<View, IGetPageNum> createPicker(int currentPage) {
        // The range is 1 to mNumPages, so onCreateDialog must set mNumPages before calling this
        // method.
        final NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(1);
        picker.setMaxValue(mNumPages);
        picker.setValue(currentPage);
        IGetPageNum pageGetter = new IGetPageNum() {
            @Override
            public int getPageNum() {
                return picker.getValue();
            }
        };
        return new Pair<>(picker, pageGetter);
    }

    /**
     * Show the dialog without specifying a tag
     * @param fragmentManager
     */
    public void show(FragmentManager fragmentManager) {
        // Passing a null tag means the fragment cannot later be found by tag through the
        // FragmentManager.
        super.show(fragmentManager, null);
    }

}
