/*
 * Shows every section of every loaded descriptor in one scrolling list. onAttach takes the host as
 * the click listener, and onCreate injects the descriptor service. onCreateView then builds the
 * adapter from the service's current descriptors and that listener. resetDescriptors, the
 * MainActivity.DescriptorAdapter callback, empties the adapter and refills it from the latest web
 * service response.
 */
package com.zenbevel.newsreader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbevel.newsreader.dagger.ApplicationComponent;
import com.zenbevel.newsreader.dto.WebServiceResponse;

import javax.inject.Inject;

public class AllSectionFragment extends Fragment implements MainActivity.DescriptorAdapter {

    @Inject protected DescriptorService mDescriptorService;

    private AllSectionRecyclerViewAdapter mListAdapter;
    private AllSectionRecyclerViewAdapter.ClickManager mListener;

    public static AllSectionFragment newInstance() {
        return new AllSectionFragment();
    }

    /**
     * Mandatory empty constructor
     */
    public AllSectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getApplicationComponent().inject(this);
    }

    private ApplicationComponent getApplicationComponent() {
        return NewsReaderApplication.applicationComponent(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allsection_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The adapter gets the listener captured in onAttach, which runs before onCreateView.
            // If the inflated root is not a RecyclerView, no adapter is created and
            // resetDescriptors later returns without doing anything.
            mListAdapter = new AllSectionRecyclerViewAdapter(getApplicationComponent(),
                    mDescriptorService.getAllDescriptors(), mListener);
            recyclerView.setAdapter(mListAdapter);

        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ClickManager; any other host aborts attachment with a
        // RuntimeException.
        if (context instanceof AllSectionRecyclerViewAdapter.ClickManager) {
            mListener = (AllSectionRecyclerViewAdapter.ClickManager) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement AllSectionRecyclerViewAdapter.ClickManager");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only this field is cleared; the adapter keeps the reference it was handed at
        // construction.
        mListener = null;
    }

    @Override
    public void resetDescriptors() {
        if (mListAdapter == null) {
            return;
        }
        final WebServiceResponse wsResponse = mDescriptorService.getWSResponse();
        mListAdapter.clear();
        // A null or unsuccessful response leaves the list empty rather than keeping the old rows,
        // and the final notify redraws it either way.
        if (wsResponse != null && wsResponse.isSuccessResponse()) {
            mListAdapter.addDescriptors(wsResponse.getDescriptors());
        }
        mListAdapter.notifyDataSetChanged();
    }
}
