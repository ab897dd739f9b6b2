/*
 * Supplies a scroll view as the refreshable child and reports its scroll position, so a pull
 * starts only at the top or bottom edge of the content.
 */
package com.obtalin.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obtalin.component.AlphaScrollView;

/** Pull-to-refresh around an AlphaScrollView; the layout's children go into the scroll view. */
public class PullToRefreshAlphaScrollView extends PullToRefreshBase<AlphaScrollView> {
    public PullToRefreshAlphaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected AlphaScrollView createRefreshableView(Context context, AttributeSet attrs) {
        // The attributes are not passed on, so they style only this wrapper and not the scroll
        // view.
        return new AlphaScrollView(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from the layout were added after the spinners; move them into the scroll view.
        AlphaScrollView scrollView = getRefreshableView();
        // Index 3 is the first child after the header, the scroll view and the footer. Taking it
        // repeatedly moves the children in their layout order.
        while (getChildCount() > 3) {
            View child = getChildAt(3);
            removeViewAt(3);
            scrollView.addView(child);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        AlphaScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        // Ready once the visible bottom reaches the content's height; an empty scroll view counts
        // as ready at both ends.
        return child == null || scrollView.getScrollY() + scrollView.getHeight() >= child.getHeight();
    }
}
