/*
 * Sets up a rank list page: a 7-span grid inside a loading layout, put in the loading state before
 * the subclass fetches anything. onViewCreated calls showEmptyTip, showLoadingView, onLoadStart
 * and loadRanks in that order, so every subclass hook runs after both views are found.
 */
package com.obtalin.family.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.component.LoadingLayout;
import com.obtalin.util.BaseHolder;

import app.family.listeners.FamilyRankItemAdapter;

/**
 * A rank page: a 7-column grid whose first three entries share the top row (2 + 3 + 2) once
 * there are four or more, inside a loading layout. Subclasses make the row holders and load the
 * data (loadRanks()).
 */
public abstract class RankFragment<T> extends Fragment {
    public LoadingLayout loadingLayout;
    public RecyclerView recyclerView;
    /**
     * Set by subclasses; while it is null the grid gives every row the full width.
     */
    public FamilyRankItemAdapter rankAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_family_rank_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingLayout = view.findViewById(R.id.loading_layout);
        recyclerView = view.findViewById(R.id.list);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 7);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A row is full width unless there are at least four items and its position is one
                // of the first three.
                if (rankAdapter == null || rankAdapter.getDataCount() < 4 || position > 2) {
                    return 7;
                }
                // Positions 0, 1 and 2 take 2, 3 and 2 of the 7 spans, so they fill one row with
                // the middle entry widest; with only three items each gets its own row.
                return position == 1 ? 3 : 2;
            }
        });
        recyclerView.setLayoutManager(manager);
        showEmptyTip();
        loadingLayout.showLoadingView();
        onLoadStart();
        loadRanks();
    }

    /**
     * Final entry point that only forwards to the subclass's createHolder.
     */
    public final BaseHolder createRankHolder(ViewGroup parent, int viewType, int layoutRes) {
        return createHolder(parent, viewType, layoutRes);
    }

    public abstract void onLoadStart();

    /** Returns null to let the adapter make its default row. */
    public abstract BaseHolder createHolder(ViewGroup parent, int viewType, int layoutRes);

    /** Requests the rank data. */
    public abstract void loadRanks();

    public abstract void showEmptyTip();
}
