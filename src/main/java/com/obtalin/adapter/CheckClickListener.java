/*
 * Mirrors one row's check box into the adapter's selectedItems and reports the whole selection to
 * deleteChooseListener. The row position is captured when the listener is built, so it keeps
 * referring to that position.
 */
package com.obtalin.adapter;

import android.view.View;

/** The check box of a local song row while choosing songs to delete. */
public final class CheckClickListener implements View.OnClickListener {
    private final LocalSongAdapter adapter;
    private final LocalSongAdapter.ViewHolder holder;
    private final int position;

    public CheckClickListener(LocalSongAdapter adapter, LocalSongAdapter.ViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Only checked rows are kept, so the selection's size is the number chosen.
        if (holder.checkBox.isChecked()) {
            adapter.selectedItems.put(position, true);
        } else {
            adapter.selectedItems.delete(position);
        }
        // With no listener the selection still changes; only the report is skipped.
        if (adapter.deleteChooseListener != null) {
            adapter.deleteChooseListener.onSelectionChanged(adapter.selectedItems);
        }
    }
}
