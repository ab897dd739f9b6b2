/*
 * MVCHelper takes the frame's first child as both its list and its swap view, and stores its
 * refresh listener here. showRefreshComplete is passed on to the optional complete listener, while
 * showRefreshing does nothing.
 */
package com.obtalin.component.ultraptr.mvc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame around a list, refreshed from code (no pull gesture); its first child is the list.
 */
public class RefreshView extends FrameLayout implements IRefreshView {
    /**
     * MVCHelper sets this to its refresh(false) call.
     */
    public OnRefreshListener onRefreshListener;
    public OnRefreshCompleteListener onRefreshCompleteListener;

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getContentView() {
        // null while the frame has no child yet.
        return getChildAt(0);
    }

    @Override
    public View getSwitchView() {
        return getChildAt(0);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    @Override
    public void showRefreshing() {
    }

    @Override
    public void showRefreshComplete() {
        // Without a listener, the end of a refresh is not reported to anyone.
        if (onRefreshCompleteListener != null) {
            onRefreshCompleteListener.onRefreshComplete();
        }
    }

    public interface OnRefreshCompleteListener {
        void onRefreshComplete();
    }
}
