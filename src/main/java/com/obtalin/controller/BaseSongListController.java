/*
 * initViewDataSource builds the adapter and the layout manager, picks the refresh view, and wires
 * an MVCHelper to a SongSummaryPageSource before loading page one. refresh, onRetry and reloadData
 * all go through that helper and do nothing before it exists. activity or fragment, contentType,
 * baseUrl and cmd must be set first. A refreshView set beforehand replaces the pull layout found
 * in the root view.
 */
package com.obtalin.controller;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.SongListAdapter;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.mvc.ComponentRefreshView;
import com.obtalin.component.ultraptr.mvc.MVCHelper;
import com.obtalin.component.ultraptr.mvc.MVCUltraHelper;
import com.obtalin.model.SongSummary;
import com.obtalin.template.LoadMoreViewWrapper;
import com.obtalin.template.LoadingViewWrapper;
import com.obtalin.util.ViewUtil;

import java.util.List;

/**
 * One paged song-summary list (home tabs and the "more" grid) loaded by command; contentType picks the
 * list events its pages are posted under.
 */
public class BaseSongListController {
    public FragmentActivity activity;
    public Fragment fragment;
    public String baseUrl;
    public String cmd;
    public int contentType;
    public ComponentRefreshView refreshView;
    public RecyclerView recyclerView;
    public SongListAdapter adapter;
    public MVCHelper<List<SongSummary>> mvcHelper;

    /** The code a loaded page of this list is posted under; the next code asks the list to reload. */
    public static int listEventCode(int contentType) {
        switch (contentType) {
            case 2:
                return 2069;
            case 3:
                return 2067;
            case 4:
                return 2071;
            case 5:
                return 2073;
            case 11:
                return 2123;
            case 16:
                return 2117;
            case 18:
                return 2125;
            default:
                return 2063;
        }
    }

    /** Style 0 shows a two-column grid, any other style a plain list. */
    public void initViewDataSource(int style, View rootView, boolean pullToRefresh) {
        // A fragment, when set, is used as the adapter's host instead of the activity.
        adapter = fragment != null ? new SongListAdapter(fragment) : new SongListAdapter(activity);
        adapter.fromType = contentType;
        adapter.itemClickListener = adapter.new SongItemClickListener();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.gv_song);
        if (style == 0) {
            recyclerView.setLayoutManager(new GridLayoutManager(rootView.getContext(), 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManagerEx(rootView.getContext()));
        }
        // A given refresh view gets a plain MVCHelper. Otherwise the pull layout in rootView is
        // used, and it is draggable only when pullToRefresh is true.
        if (refreshView != null) {
            mvcHelper = new MVCHelper<>(refreshView, new LoadingViewWrapper(), new LoadMoreViewWrapper());
        } else {
            PtrClassicFrameLayout layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.recom_pull_refresh_view);
            ViewUtil.setupPtrFrameLayout(layout, false);
            layout.setDraggable(pullToRefresh);
            mvcHelper = new MVCUltraHelper<>(layout, new LoadingViewWrapper(), new LoadMoreViewWrapper());
        }
        // The source and the adapter must be set before refresh, which returns early while either
        // is missing. setAdapter puts the adapter on the list only when the refresh view's content
        // view is a RecyclerView.
        mvcHelper.setDataSource(new SongSummaryPageSource(this, listEventCode(contentType), baseUrl, cmd));
        mvcHelper.setAdapter(adapter);
        mvcHelper.refresh(false);
    }

    public void refresh() {
        if (recyclerView != null) {
            // Back to the top before reloading, so page one is seen from its start.
            recyclerView.scrollToPosition(0);
        }
        if (mvcHelper != null) {
            mvcHelper.refresh(false);
        }
    }

    public void onRetry() {
        if (mvcHelper != null) {
            mvcHelper.refresh(false);
        }
    }

    /** Another screen has loaded this list again; its cache is read back into the adapter. */
    public void reloadData() {
        if (mvcHelper != null) {
            // The cache is read, forced, only while the adapter is empty; page one is requested
            // again either way.
            mvcHelper.refresh(true);
        }
    }

    public void onRefreshComplete() {
        if (refreshView != null) {
            // A no-op when the pull layout is in use, since refreshView is then null.
            refreshView.showRefreshComplete();
        }
    }
}
