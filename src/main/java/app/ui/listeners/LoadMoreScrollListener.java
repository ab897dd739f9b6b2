/*
 * Decides from user scrolling whether the fragment's list should auto-scroll. onScrolled stores
 * the last visible item position in unusedCounter. onScrollStateChanged records a drag in
 * dragging. When a drag comes to rest on the last item, it turns autoScroll on and clears the
 * unread indicator and count, and otherwise it turns autoScroll off. Both callbacks share these
 * fragment fields, and the idle check reads the position that onScrolled stored last.
 */
package app.ui.listeners;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.ktv.fragments.KtvLiveFragment;

public final class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    public final KtvLiveFragment fragment;

    public LoadMoreScrollListener(KtvLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        KtvLiveFragment self = fragment;
        // Only a drag sets the flag, so a scroll started by code, which never passes through
        // DRAGGING, leaves autoScroll untouched.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            self.dragging = true;
        }

        if (self.dragging) {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            final int childCount = layoutManager.getChildCount();
            final int itemCount = layoutManager.getItemCount();
            // Example: with 20 items, the last visible position must be 19 or more once the list
            // is idle; during DRAGGING or SETTLING this test fails and autoScroll turns off.
            if (childCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && self.unusedCounter >= itemCount-1) {
                self.autoScroll = true;
                self.unreadMsgView.setVisibility(View.GONE);
                self.unreadCount = 0;
            } else {
                self.autoScroll = false;
            }
        }

        // Cleared only after the check above, so the idle callback that ends a drag still updates
        // autoScroll.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            self.dragging = false;
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With any other layout manager, unusedCounter keeps its previous value.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager mgr = (LinearLayoutManager)layoutManager;
            fragment.unusedCounter = mgr.findLastVisibleItemPosition();
        }
    }
}
