/*
 * Runnable that expands the local song list row at the fragment's currentIndex and passes the
 * given song to the adapter's play-click handling for that row.
 */
package com.obtalin.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.database.model.LocalSongInfo;
import com.obtalin.R;
import com.obtalin.adapter.LocalSongAdapter;
import com.obtalin.fragments.LocalSongFragment;

public final class LocalSongItemUpdateTask implements Runnable {
    public final LocalSongFragment fragment;
    public final LocalSongInfo song;

    public LocalSongItemUpdateTask(LocalSongFragment localSongFragment, LocalSongInfo localSongInfo) {
        fragment = localSongFragment;
        song = localSongInfo;
    }

    @Override
    public final void run() {
        if (fragment.songAdapter == null) {
            return;
        }
        // The view holder is looked up by adapter position, so the item at currentIndex is found
        // only while its view is attached.
        RecyclerView.ViewHolder holder = fragment.recyclerView.findViewHolderForAdapterPosition(fragment.currentIndex);
        View childAt = holder != null ? holder.itemView : null;
        // When the row is scrolled off-screen there is no holder, so the row is not expanded and
        // the play handler is not called.
        if (childAt != null) {
            fragment.songAdapter.expandItem(childAt, fragment.currentIndex);
            // The adapter's ViewHolder is read from the tag of the row's item_info_layout view, so
            // that tag must hold it.
            fragment.songAdapter.onItemPlayClick((LocalSongAdapter.ViewHolder) childAt.findViewById(R.id.item_info_layout).getTag(), fragment.currentIndex, song);
        }
    }
}
