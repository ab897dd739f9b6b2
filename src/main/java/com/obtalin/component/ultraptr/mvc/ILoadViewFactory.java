/*
 * The views are bound once. bindView gets the view to swap and a retry click that refreshes.
 * initFootView gets an adder that inflates and appends a footer, and a click that loads the next
 * page. MVCHelper supplies the adder only when the adapter implements IFooterSupport.
 */
package com.obtalin.component.ultraptr.mvc;

import android.view.View;

/** The views MVCHelper switches between while it loads. */
public interface ILoadViewFactory {

    /** Loading, empty and error states shown in place of the list. */
    interface ILoadView {
        void bindView(View switchView, View.OnClickListener retryListener);

        void showLoading();

        void showContent();

        void showError();

        void showEmptyView();

        void showLoadFailedToast();
    }

    /** The footer below the list while pages are loaded. */
    interface ILoadMoreView {
        void initFootView(FootViewAdder adder, View.OnClickListener loadMoreListener);

        void showLoading();

        void showClickToLoad();

        void showError(Exception e);

        void hideFoot();
    }

    interface FootViewAdder {
        View addFootView(int layoutId);
    }

    /** An adapter that can show a footer view after its items. */
    interface IFooterSupport {
        void addFooter(View view);
    }
}
