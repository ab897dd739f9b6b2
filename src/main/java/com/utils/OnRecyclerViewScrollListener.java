/*
 * Watches downward scrolls of a RecyclerView that has a linear or grid layout manager, and calls
 * the listener when the last item shows. After one call it stays silent until loading is cleared
 * by setLoading(false) or resetState.
 */
package com.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports once when the last item scrolls into view; it stays quiet while a page is loading, until
 * resetState.
 */
public class OnRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    public interface OnLastItemVisiableListener {
        void onLastItemVisible(RecyclerView recyclerView);
    }

    private final OnLastItemVisiableListener listener;
    private boolean loading;

    public OnRecyclerViewScrollListener(OnLastItemVisiableListener listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void resetState() {
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A dy of 0 or less skips upward scrolls and layout passes.
        if (loading || dy <= 0) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        // With 20 items, a last visible position of 19 fires, while an empty list gives -1 and
        // never fires. loading is set before the call, so further scroll events during it are
        // ignored.
        if (last >= 0 && last >= manager.getItemCount() - 1) {
            loading = true;
            listener.onLastItemVisible(recyclerView);
        }
    }
}
