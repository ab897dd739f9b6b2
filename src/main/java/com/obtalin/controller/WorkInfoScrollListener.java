/*
 * Loads more comments while the user scrolls down the work info list. It acts only when the
 * adapter exists, more comments remain and no load is running. A downward scroll then finds the
 * last visible position for any layout manager. Once that position reaches the adapter's data
 * count, the listener sets the loading flag and requests the controller's current comment page.
 */
package com.obtalin.controller;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public final class WorkInfoScrollListener extends RecyclerView.OnScrollListener {

    public final WorkInfoController controller;

    public WorkInfoScrollListener(WorkInfoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);
        // Request the next comment page once the list is scrolled down to its end
        if (controller.commentAdapter != null && !controller.noMoreComments && !controller.loadingComment) {
            // Upward and sideways scrolls never trigger a load.
            if (dy > 0) {
                int lastXX;
                RecyclerView.LayoutManager manager = rv.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    lastXX = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                } else if (manager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) manager;
                    // A staggered grid reports one last position per span, and the largest one is
                    // used.
                    int[] lastPositions = layoutManager.findLastVisibleItemPositions(new int[layoutManager.getSpanCount()]);
                    lastXX = Integer.MIN_VALUE;

                    for (int value : lastPositions) {
                        lastXX = Math.max(lastXX, value);
                    }
                } else {
                    // Other layout managers fall back to the last item position, so any downward
                    // scroll loads once the item count is larger than the data count.
                    lastXX = manager.getItemCount() - 1;
                }
                if (lastXX >= controller.commentAdapter.getDataCount()) {
                    // The flag is set before the request so later scroll events do not start a
                    // second load; until it is cleared, no further page is requested.
                    controller.loadingComment = true;
                    controller.songDataMgr.listComment(controller.commentPage, controller.song.songId);
                }
            }
        }

    }

    @Override
    public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
    }
}
