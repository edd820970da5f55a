/*
 * Shows the offline-cached sections of all descriptors in a vertical list, or an explainer view in
 * place of the list when there are none. onAttach requires the host to implement ClickManager,
 * onCreate injects DescriptorService, and onCreateView builds the adapter from the current
 * descriptors with that listener. Because onAttach runs before onCreateView, the listener is set
 * when the adapter is created. resetDescriptors refills the list from the latest web-service
 * response.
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

public class FavoriteFragment extends Fragment implements MainActivity.DescriptorAdapter {

    /**
     * Passed into the adapter when the view is created; onDetach clears this field, but the
     * adapter keeps its own reference.
     */
    private FavoriteRecyclerViewAdapter.ClickManager mListener;
    private FavoriteRecyclerViewAdapter mListAdapter;
    private RecyclerView mRecyclerView;
    private View mFavoriteExplainer;
    @Inject
    protected DescriptorService mDescriptorService;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FavoriteFragment() {
    }

    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, where getActivity is already attached, since the component is looked
        // up through it.
        getApplicationComponent().inject(this);
    }

    private ApplicationComponent getApplicationComponent() {
        return NewsReaderApplication.applicationComponent(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_list, container, false);

        final Context context = view.getContext();
        mRecyclerView = view.findViewById(R.id.favorite_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mListAdapter = new FavoriteRecyclerViewAdapter(getApplicationComponent(), mDescriptorService.getAllDescriptors(), mListener);
        mRecyclerView.setAdapter(mListAdapter);

        mFavoriteExplainer = view.findViewById(R.id.favorite_list_explainer);
        // Called after both views are found, because it toggles their visibility.
        detectEmptyFavorites();
        return view;
    }

    private void detectEmptyFavorites() {
        if (mListAdapter.getItemCount() == 0) {
            mFavoriteExplainer.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mFavoriteExplainer.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FavoriteRecyclerViewAdapter.ClickManager) {
            mListener = (FavoriteRecyclerViewAdapter.ClickManager) context;
        } else {
            // Attaching to a host without ClickManager fails immediately rather than at the first
            // click.
            throw new RuntimeException(context.toString()
                    + " must implement FavoriteRecyclerViewAdapter.ClickManager");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Does nothing before onCreateView has built the adapter. It reads getWSResponse rather than
     * getAllDescriptors, so a null or unsuccessful response leaves the list empty and shows the
     * explainer.
     */
    @Override
    public void resetDescriptors() {
        if (mListAdapter == null) return;
        final WebServiceResponse wsResponse = mDescriptorService.getWSResponse();
        mListAdapter.clear();
        if (wsResponse != null && wsResponse.isSuccessResponse()) {
            mListAdapter.addDescriptors(wsResponse.getDescriptors());
        }
        detectEmptyFavorites();
    }
}
