/*
 * MVCHelper sets the refresh listener once, in its constructor. It calls showRefreshing for
 * refreshes not covered by the loading view, and showRefreshComplete after every refresh result.
 */
package com.obtalin.component.ultraptr.mvc;

import android.view.View;

/**
 * What MVCHelper drives: the list (content view), the view that loading states replace (switch
 * view), and the refresh indicator.
 */
public interface IRefreshView {
    View getContentView();

    View getSwitchView();

    void setOnRefreshListener(OnRefreshListener listener);

    void showRefreshing();

    void showRefreshComplete();

    interface OnRefreshListener {
        void onRefresh();
    }
}
