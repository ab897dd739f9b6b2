/*
 * Sets up the feed list on a fragment's view and hands loading to an MVC helper. The helper pulls
 * user.getDynamicList from the API through FeedInfoSource. init picks the helper type, scrollToTop
 * jumps to the first row and reloads, and destroy releases the helper. fragment, and refreshView
 * if one is wanted, must be assigned before init.
 */
package com.obtalin.controller;

import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.FeedAdapter;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.mvc.ComponentRefreshView;
import com.obtalin.component.ultraptr.mvc.MVCHelper;
import com.obtalin.component.ultraptr.mvc.MVCUltraHelper;
import com.obtalin.model.datasource.FeedInfoSource;
import com.obtalin.template.LoadMoreViewWrapper;
import com.obtalin.template.LoadingViewWrapper;
import com.obtalin.url.URLConst;
import com.obtalin.util.ViewUtil;
import com.obtalin.fragments.FeedFragment;

public class FeedController extends BaseController {

    public FeedFragment fragment;
    public Resources resources;
    public PtrClassicFrameLayout refreshLayout;
    public ComponentRefreshView refreshView;
    public FeedAdapter adapter;
    public RecyclerView recyclerView;
    public MVCHelper mvcHelper;

    public void scrollToTop() {
        // Both steps are null-checked, so calling this before init does nothing.
        if (null != recyclerView) {
            recyclerView.scrollToPosition(0);
        }
        if (null != mvcHelper) {
            mvcHelper.refresh(false);
        }
    }

    /** Builds the list on the fragment's view and loads the first page of the feed. */
    public void init(View rootView, boolean pullToRefresh) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManagerEx(rootView.getContext()));
        adapter = new FeedAdapter(fragment.getActivity());
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.recom_pull_refresh_view);
        // A supplied refreshView drives refreshing through MVCHelper. Otherwise the layout's
        // pull-to-refresh frame is configured, and dragging is allowed only when pullToRefresh is
        // true.
        if (refreshView != null) {
            mvcHelper = new MVCHelper<>(refreshView, new LoadingViewWrapper(), new LoadMoreViewWrapper());
        } else {
            ViewUtil.setupPtrFrameLayout(refreshLayout, false);
            refreshLayout.setDraggable(pullToRefresh);
            mvcHelper = new MVCUltraHelper<>(refreshLayout, new LoadingViewWrapper(), new LoadMoreViewWrapper());
        }
        // The data source and adapter are attached before the first refresh, so that refresh has
        // both in place.
        mvcHelper.setDataSource(new FeedInfoSource(URLConst.api(), "user.getDynamicList", true));
        mvcHelper.setAdapter(adapter);
        mvcHelper.refresh(false);
    }

    public void destroy() {
        // Null-checked, so destroy before init is harmless.
        if (mvcHelper != null) {
            mvcHelper.destroy();
        }
    }
}
