/*
 * Forwards a long click to the layout's long-click listener. With none set it returns false, which
 * leaves the long click unconsumed.
 */
package com.utils;

import android.view.View;

/**
 * Passes a cell long click on to the layout's item long-click listener.
 */
public final class FinityItemLongClickListener implements View.OnLongClickListener {
    public final FinityItemLayout layout;

    public FinityItemLongClickListener(FinityItemLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onLongClick(View v) {
        return layout.onItemLongClickListener != null && layout.onItemLongClickListener.onItemLongClick();
    }
}
