/*
 * Gives MVCHelper a pull-to-refresh layout as its refresh view. A completed pull runs
 * refresh(false), and every refresh result ends the layout's refresh. The list inside the layout
 * is both the content view and the view the load states swap.
 */
package com.obtalin.component.ultraptr.mvc;

import android.view.View;

import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.PtrFrameLayout;
import com.obtalin.component.ultraptr.PtrHandler;

/**
 * MVCHelper over a pull layout: pulling the list down refreshes it.
 */
public class MVCUltraHelper<DATA> extends MVCHelper<DATA> {
    private final PtrClassicFrameLayout frameLayout;

    public MVCUltraHelper(PtrClassicFrameLayout frameLayout, ILoadViewFactory.ILoadView loadView, ILoadViewFactory.ILoadMoreView loadMoreView) {
        super(new PtrRefreshView(frameLayout), loadView, loadMoreView);
        this.frameLayout = frameLayout;
    }

    /** Starts a refresh; withHeader shows the pull header while it runs. */
    public void setRefreshing(boolean withHeader) {
        if (withHeader) {
            frameLayout.autoRefresh(true);
        } else {
            refresh(false);
        }
    }

    /**
     * Adapts the pull layout to IRefreshView for MVCHelper.
     */
    private static final class PtrRefreshView implements IRefreshView {
        private final PtrClassicFrameLayout frameLayout;
        private final View contentView;

        PtrRefreshView(PtrClassicFrameLayout frameLayout) {
            this.frameLayout = frameLayout;
            this.contentView = frameLayout.getContentView();
        }

        @Override
        public View getContentView() {
            return contentView;
        }

        @Override
        public View getSwitchView() {
            return contentView;
        }

        @Override
        public void setOnRefreshListener(final OnRefreshListener listener) {
            frameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Never vetoes a pull, whatever the list's scroll position.
                    return true;
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    listener.onRefresh();
                }
            });
        }

        /**
         * Does nothing, so a refresh of a filled list started from code shows no indicator here.
         */
        @Override
        public void showRefreshing() {
        }

        @Override
        public void showRefreshComplete() {
            // Ends the layout's refresh after each refresh result, success or failure.
            frameLayout.refreshComplete();
        }
    }
}
