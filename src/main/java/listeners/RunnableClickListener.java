/*
 * Runs the given GiftSendRunnable directly on each click, on the thread that delivers the click,
 * not on a new thread.
 */
package listeners;

import android.view.View;

import com.obtalin.controller.GiftSendRunnable;

public final class RunnableClickListener implements View.OnClickListener {
    public final GiftSendRunnable task;

    public RunnableClickListener(GiftSendRunnable task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.run();
    }
}
