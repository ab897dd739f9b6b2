/*
 * Drains ActLifecycleHandler.pendingRunnables, popping and running tasks until it is empty,
 * including any added meanwhile.
 */
package app.ui;

import com.obtalin.util.ActLifecycleHandler;

public final class PendingTaskRunner implements Runnable {
    @Override
    public final void run() {
        while (!ActLifecycleHandler.pendingRunnables.isEmpty()) {
            ActLifecycleHandler.pendingRunnables.pop().run();
        }
    }
}
