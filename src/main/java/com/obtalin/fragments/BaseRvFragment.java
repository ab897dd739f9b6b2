/*
 * Builds a pull-to-refresh list screen: onCreateView inflates the layout, gives the RecyclerView a
 * linear layout manager and divider, configures the PtrClassicFrameLayout through
 * ViewUtil.setupRefresh, and schedules an automatic refresh 500 ms later with the layout's own
 * autoRefreshOption. onLayoutReady is called before that delayed refresh runs, so the subclass
 * hooks up the list and refresh handling first.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.component.DividerItemDecoration;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.util.ViewUtil;

public abstract class BaseRvFragment extends BaseFragment {

    public PtrClassicFrameLayout refreshLayout;
    public RecyclerView recyclerView;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_pull_recylerview, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManagerEx(getActivity().getApplicationContext()));
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(),
                R.drawable.divider_line_drawable);
        recyclerView.addItemDecoration(decoration);

        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.recom_pull_refresh_view);
        getActivity();
        ViewUtil.setupRefresh(refreshLayout, false);
        // Posting through the view keeps the refresh from firing until onCreateView has returned
        // and the delay has passed.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(refreshLayout.autoRefreshOption);
            }
        }, 500);

        onLayoutReady(refreshLayout);
        return view;
    }

    public abstract void onLayoutReady(PtrClassicFrameLayout refreshLayout);
}
