/*
 * Installs sticky section headers on the local song list. It builds a header decoration from the
 * fragment's adapter, removes any decoration and header touch listener installed earlier, stores
 * the new pair on the fragment, and registers an adapter observer that drops cached headers when
 * the data changes.
 */
package com.obtalin.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.fragments.LocalSongFragment;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

public final class StickyHeaderSetupTask implements Runnable {
    public final LocalSongFragment fragment;

    public StickyHeaderSetupTask(LocalSongFragment localSongFragment) {
        fragment = localSongFragment;
    }

    @Override
    public final void run() {
        StickyRecyclerHeadersDecoration stickyRecyclerHeadersDecoration = new StickyRecyclerHeadersDecoration(fragment.songAdapter);
        // The old decoration and touch listener are removed together because the fragment keeps
        // one of each; without this, headers would be drawn twice.
        if (fragment.headerDecoration != null) {
            fragment.recyclerView.removeItemDecoration(fragment.headerDecoration);
            fragment.recyclerView.removeOnItemTouchListener(fragment.headersTouchListener);
        }
        fragment.recyclerView.addItemDecoration(stickyRecyclerHeadersDecoration);
        fragment.headerDecoration = stickyRecyclerHeadersDecoration;
        // The touch listener is given the decoration so that taps can be matched to the headers it
        // draws.
        StickyRecyclerHeadersTouchListener stickyRecyclerHeadersTouchListener = new StickyRecyclerHeadersTouchListener(fragment.recyclerView, stickyRecyclerHeadersDecoration);
        fragment.recyclerView.addOnItemTouchListener(stickyRecyclerHeadersTouchListener);
        fragment.headersTouchListener = stickyRecyclerHeadersTouchListener;
        // A new observer is registered on each run. Only onChanged is overridden, so range
        // notifications such as item inserts do not invalidate the headers.
        fragment.songAdapter.registerAdapterDataObserver(new StickyHeaderDataObserver(stickyRecyclerHeadersDecoration));
    }

    // Drops the cached header views and bounds whenever the adapter data changes.
    public final class StickyHeaderDataObserver extends RecyclerView.AdapterDataObserver {
        public final StickyRecyclerHeadersDecoration decoration;

        public StickyHeaderDataObserver(StickyRecyclerHeadersDecoration stickyRecyclerHeadersDecoration) {
            decoration = stickyRecyclerHeadersDecoration;
        }

        @Override
        public final void onChanged() {
            StickyRecyclerHeadersDecoration stickyRecyclerHeadersDecoration = decoration;
            stickyRecyclerHeadersDecoration.invalidateHeaders();
        }
    }
}
