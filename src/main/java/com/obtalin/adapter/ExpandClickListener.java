/*
 * Reads the row holder from the clicked view's tag and asks the adapter to expand or fold that row
 * at its current position.
 */
package com.obtalin.adapter;

import android.view.View;

/** A tap on the info area of the expanded local song row folds it up again. */
public final class ExpandClickListener implements View.OnClickListener {
    private final LocalSongAdapter adapter;

    public ExpandClickListener(LocalSongAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The info area is tagged with its row's holder when the row is bound.
        LocalSongAdapter.ViewHolder holder = (LocalSongAdapter.ViewHolder) v.getTag();
        // getBindingAdapterPosition gives the position now, not at bind time. It can be
        // NO_POSITION (-1) while the list is changing.
        adapter.expandItem(holder.itemView, holder.getBindingAdapterPosition());
    }
}
