/*
 * Forwards a row click to the adapter's host LocalSongItemListener, with the position fixed at
 * construction and the clicked view passed through unchanged.
 */
package com.obtalin.adapter;

import android.view.View;

import com.obtalin.fragments.LocalSongItemListener;

public final class LocalSongFragmentClickListener implements View.OnClickListener {
    public final LocalSongAdapter adapter;
    public final int position;

    public LocalSongFragmentClickListener(LocalSongAdapter localsongadapter, int i) {
        adapter = localsongadapter;
        position = i;
    }

    @Override
    public final void onClick(View view) {
        LocalSongItemListener listener = adapter.host;
        // When no host is attached, the click is dropped.
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }
}
