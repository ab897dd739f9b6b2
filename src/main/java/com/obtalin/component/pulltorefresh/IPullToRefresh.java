/*
 * Declares what a host can do with a pull-to-refresh wrapper: reach the inner view, choose which
 * ends may be pulled, listen for pulls and end a refresh.
 */
package com.obtalin.component.pulltorefresh;

import android.view.View;

/** A view wrapped so that pulling past its start or end asks for a refresh or the next page. */
public interface IPullToRefresh<T extends View> {
    T getRefreshableView();

    PullToRefreshBase.Mode getMode();

    void setMode(PullToRefreshBase.Mode mode);

    boolean isRefreshing();

    void onRefreshComplete();

    void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<T> listener);

    void setScrollingWhileRefreshingEnabled(boolean enabled);
}
