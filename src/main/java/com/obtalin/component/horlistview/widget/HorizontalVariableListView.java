/*
 * Creates one child per adapter item each time the adapter is set or reports a change, measures
 * each at its natural width, and lines them up left to right. contentWidth from the last layout
 * sets the scroll range 0..getMaxX. Drags and fling steps both go through onFlingScroll, which
 * clamps to that range. On release, a ScrollerFlingRunnable that holds this view as its listView
 * is started with the tracked velocity and posted to this view.
 */
package com.obtalin.component.horlistview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontal list of items of varying widths from a ListAdapter; drag to scroll, fling to glide
 * (through a ScrollerFlingRunnable) within the items' extent.
 */
public class HorizontalVariableListView extends ViewGroup implements IFlingRunnable.FlingRunnableView {
    private ListAdapter adapter;
    private final ScrollerFlingRunnable flingRunnable = new ScrollerFlingRunnable();
    /**
     * Rebuilds every child on any data change; views are not reused, so getView always receives a
     * null convertView.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };
    private VelocityTracker velocityTracker;
    private float lastX;
    private int contentWidth;

    public HorizontalVariableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The runnable needs its view, a Scroller and a duration before the first fling.
        flingRunnable.listView = this;
        flingRunnable.scroller = new Scroller(context);
        flingRunnable.duration = 250;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so its changes stop rebuilding this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    private void populate() {
        // The InLayout variants add and remove without triggering a layout each time; the single
        // requestLayout below covers them all.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                // Items without layout params get wrap_content width and match_parent height; true
                // keeps the params as given.
                addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An UNSPECIFIED width lets each item take its natural width, which is what varies
            // between items.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Right edge of the last item plus the right padding; getMaxX builds on it.
        contentWidth = x + getPaddingRight();
        // Clamps the scroll again in case the items or the view changed size. Content 900 wide in
        // a 400-wide view allows 0..500, so a scroll of 600 becomes 500.
        scrollTo(Math.max(getMinX(), Math.min(getMaxX(), getScrollX())), 0);
    }

    @Override
    public int getMinX() {
        return 0;
    }

    @Override
    public int getMaxX() {
        // 0 when the content fits, so a short list cannot scroll.
        return Math.max(0, contentWidth - getWidth());
    }

    public void onFlingScroll(int position) {
        scrollTo(Math.max(getMinX(), Math.min(getMaxX(), position)), 0);
    }

    public void onFlingFinished() {
        onFlingScroll(getScrollX());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            // A new touch stops any fling so the list halts under the finger.
            flingRunnable.stop();
            return false;
        }
        // Takes the gesture from the children once the finger moves more than 8 px horizontally
        // from the down point; taps still reach the items.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastX) > 8;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            // The tracker is created on first use and recycled on up or cancel.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                flingRunnable.stop();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left makes lastX − x positive, which raises the scroll and
                // reveals items further right.
                onFlingScroll(getScrollX() + (int) (lastX - ev.getX()));
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Negated because the content scrolls opposite to the finger; the units are pixels
                // per second.
                int velocity = (int) -velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (velocity != 0) {
                    // Drops any fling still queued before starting a new one from the current
                    // scroll position.
                    removeCallbacks(flingRunnable);
                    flingRunnable.fling(getScrollX(), velocity);
                    post(flingRunnable);
                }
                break;
        }
        return true;
    }
}
