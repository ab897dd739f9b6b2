/*
 * Lets a pull-to-refresh frame always start a refresh and then ends that refresh by itself.
 * onRefreshBegin posts a RefreshFinishTask on the frame, which calls refreshComplete 100 ms later,
 * so no data is loaded in between.
 */
package app.ui;

import android.view.View;

import com.obtalin.component.ultraptr.PtrFrameLayout;
import com.obtalin.component.ultraptr.PtrHandler;

public final class PullRefreshHandler implements PtrHandler {
    @Override
    public final boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Returning true unconditionally allows a pull to refresh whatever the content's scroll
        // position.
        return true;
    }

    @Override
    public final void onRefreshBegin(PtrFrameLayout frame) {
        // a random delay is computed but not used; the refresh finishes after 100 ms
        Math.max(0L, (long) (1000 + Math.random() * 2000));
        // Posting through the frame runs refreshComplete on the frame's UI thread.
        frame.postDelayed(new RefreshFinishTask(frame), 100L);
    }

    public static final class RefreshFinishTask implements Runnable {
        public final PtrFrameLayout layout;

        public RefreshFinishTask(PtrFrameLayout layout) {
            this.layout = layout;
        }

        @Override
        public final void run() {
            this.layout.refreshComplete();
        }
    }
}
