/*
 * On the first long press, turns on the adapter's selectionMode, redraws every row and calls
 * onDeleteChooseDone on the delete listener.
 */
package com.obtalin.adapter;

import android.view.View;

/** A long press on a local song row starts choosing songs to delete. */
public final class ItemLongClickListener implements View.OnLongClickListener {
    private final LocalSongAdapter adapter;

    public ItemLongClickListener(LocalSongAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        // Long presses while already selecting change nothing and call no listener.
        if (!adapter.selectionMode) {
            adapter.selectionMode = true;
            adapter.notifyDataSetChanged();
            if (adapter.deleteChooseListener != null) {
                adapter.deleteChooseListener.onDeleteChooseDone();
            }
        }
        // Returning true consumes the press, so no ordinary click follows it.
        return true;
    }
}
