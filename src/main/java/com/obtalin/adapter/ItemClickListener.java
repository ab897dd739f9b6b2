/*
 * Routes a row tap by the adapter's selectionMode. The position is fixed at construction.
 */
package com.obtalin.adapter;

import android.view.View;

/** A tap on a local song row: toggles it while choosing songs, else goes to the host. */
public final class ItemClickListener implements View.OnClickListener {
    private final LocalSongAdapter adapter;
    private final int position;

    public ItemClickListener(LocalSongAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.selectionMode) {
            // A deselected row is removed rather than stored as false, so the map holds only
            // chosen positions, the same rule CheckClickListener keeps.
            if (adapter.selectedItems.get(position)) {
                adapter.selectedItems.delete(position);
            } else {
                adapter.selectedItems.put(position, true);
            }
            // Redraws just this row so its checked look follows the new state.
            adapter.notifyItemChanged(position);
            if (adapter.deleteChooseListener != null) {
                adapter.deleteChooseListener.onSelectionChanged(adapter.selectedItems);
            }
        } else if (adapter.host != null) {
            adapter.host.onItemClick(v, position);
        }
    }
}
