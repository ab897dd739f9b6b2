/*
 * Captures one row's position, song info and holder and forwards them to the adapter's
 * onItemPlayClick on each click. Play handling stays in the adapter, and the position stays the
 * one given at construction.
 */
package com.obtalin.adapter;

import android.view.View;

import com.database.model.LocalSongInfo;

/** Play/pause button of an expanded local song row. */
public final class PlayClickListener implements View.OnClickListener {
    private final int position;
    private final LocalSongInfo info;
    private final LocalSongAdapter.ViewHolder holder;
    private final LocalSongAdapter adapter;

    public PlayClickListener(int position, LocalSongInfo info, LocalSongAdapter.ViewHolder holder, LocalSongAdapter adapter) {
        this.position = position;
        this.info = info;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.onItemPlayClick(holder, position, info);
    }
}
