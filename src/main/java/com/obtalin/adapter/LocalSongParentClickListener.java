/*
 * Collapses the adapter's expandedSong by passing the clicked view's direct parent to
 * collapseItem.
 */
package com.obtalin.adapter;

import android.view.View;

public final class LocalSongParentClickListener implements View.OnClickListener {
    public final LocalSongAdapter adapter;

    public LocalSongParentClickListener(LocalSongAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        View parent = ((View)view.getParent());
        adapter.collapseItem(parent, adapter.expandedSong);
    }
}
