/*
 * Forwards a click on a cell to its FinityItemLayout's item click listener. The listener is read
 * at click time, so one set later is still used.
 */
package com.utils;

import android.view.View;

/**
 * Passes a cell click on to the layout's item click listener.
 */
public final class FinityItemClickListener implements View.OnClickListener {
    public final FinityItemLayout layout;

    public FinityItemClickListener(FinityItemLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.onItemClickListener != null) {
            layout.onItemClickListener.onItemClick();
        }
    }
}
