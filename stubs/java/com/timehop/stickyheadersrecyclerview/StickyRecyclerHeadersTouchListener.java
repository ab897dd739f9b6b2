// Stand-in for timehop StickyHeadersRecyclerView's touch listener (androidx). No header click listener is ever set
// by the app, so touches pass through to the list.
package com.timehop.stickyheadersrecyclerview;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class StickyRecyclerHeadersTouchListener implements RecyclerView.OnItemTouchListener {
    public StickyRecyclerHeadersTouchListener(RecyclerView recyclerView, StickyRecyclerHeadersDecoration decoration) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Always false; the library intercepts header taps for a set header listener.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
