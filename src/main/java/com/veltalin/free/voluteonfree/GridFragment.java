/*
 * A Fragment that a leanback BrowseFragment can host as the page of a row, showing a
 * VerticalGridPresenter's grid. The presenter, the adapter and the click listener may be set in
 * any order. The grid is bound only when both the view holder (created in onViewCreated) and the
 * adapter exist. After that, the fragment tells the BrowseFragment host that its view is ready.
 */
package com.veltalin.free.voluteonfree;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.VerticalGridPresenter;

/**
 * A vertical grid that a BrowseFragment shows as the page of a PageRow.
 */
public class GridFragment extends Fragment implements BrowseFragment.MainFragmentAdapterProvider {
    /**
     * BrowseFragment reaches the page through this adapter, including the host used in
     * onViewCreated.
     */
    private final BrowseFragment.MainFragmentAdapter mMainFragmentAdapter =
            new BrowseFragment.MainFragmentAdapter(this);
    private ObjectAdapter mAdapter;
    private VerticalGridPresenter mGridPresenter;
    private VerticalGridPresenter.ViewHolder mGridViewHolder;
    private OnItemViewClickedListener mOnItemViewClickedListener;

    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        mGridPresenter = gridPresenter;
        // A click listener set before the presenter is stored and applied here, so the order of
        // the two setters does not matter.
        if (mOnItemViewClickedListener != null) {
            mGridPresenter.setOnItemViewClickedListener(mOnItemViewClickedListener);
        }
    }

    public void setAdapter(ObjectAdapter adapter) {
        mAdapter = adapter;
        updateAdapter();
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
        if (mGridPresenter != null) {
            mGridPresenter.setOnItemViewClickedListener(listener);
        }
    }

    /**
     * Unlike the click listener, this is not stored: setGridPresenter must have been called first.
     */
    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        mGridPresenter.setOnItemViewSelectedListener(listener);
    }

    @Override
    public BrowseFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup gridDock = (ViewGroup) view.findViewById(R.id.browse_grid_dock);
        // The presenter must already be set when the view is created; the grid view is placed
        // inside the browse_grid_dock container.
        mGridViewHolder = mGridPresenter.onCreateViewHolder(gridDock);
        gridDock.addView(mGridViewHolder.view);
        // Binds an adapter that arrived before the view existed.
        updateAdapter();
        // Tells the BrowseFragment that the page's view exists so it can finish showing it.
        getMainFragmentAdapter().getFragmentHost().notifyViewCreated(mMainFragmentAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the holder makes setAdapter only store the adapter until a new view is created.
        mGridViewHolder = null;
    }

    private void updateAdapter() {
        if (mGridViewHolder != null && mAdapter != null) {
            mGridPresenter.onBindViewHolder(mGridViewHolder, mAdapter);
        }
    }
}
