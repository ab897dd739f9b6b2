package com.obtalin.controller;

import android.content.res.Resources;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.adapter.FeedAdapter;
import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.mvc.ComponentRefreshView;
import com.obtalin.component.ultraptr.mvc.MVCHelper;
import com.obtalin.fragments.FeedFragment;

/**
 * Holds the views and helper for the feed fragment's list.
 */
public class FeedController extends BaseController {

    public FeedFragment fragment;
    public Resources resources;
    public PtrClassicFrameLayout refreshLayout;
    public ComponentRefreshView refreshView;
    public FeedAdapter adapter;
    public RecyclerView recyclerView;
    public MVCHelper mvcHelper;

    /**
     * Jumps to the top and then triggers a refresh. Each step is skipped if its object is null.
     */
    public void scrollToTop() {
        if (null != recyclerView) {
            recyclerView.scrollToPosition(0);
        }
        if (null != mvcHelper) {
            mvcHelper.refresh(false);
        }
    }
}
