/*
 * A RecyclerView item touch listener that never intercepts. onInterceptTouchEvent returns false
 * for every event, so touches always reach the child views, and the other callbacks do nothing.
 */
package com.obtalin.family.utils;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        rv.findChildViewUnder(e.getX(), e.getY());
        return false;
    }

    @Override
    public final void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface OnAdapterItemClickListener {

    }
}
