/*
 * Passes a play-button click to the adapter's onItemPlayClick. It uses the view holder, row
 * position and LocalSongInfo captured when the listener was built; the clicked view itself is not
 * used.
 */
package com.obtalin.adapter;

import android.view.View;

import com.database.model.LocalSongInfo;

public final class LocalSongActionClickListener implements View.OnClickListener {
    public final LocalSongAdapter adapter;
    public final LocalSongAdapter.ViewHolder holder;
    public final int position;
    public final LocalSongInfo info;

    public LocalSongActionClickListener(int position, LocalSongInfo info, LocalSongAdapter.ViewHolder holder, LocalSongAdapter adapter) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.info = info;
    }

    @Override
    public final void onClick(View view) {
        adapter.onItemPlayClick(holder, position, info);
    }
}
