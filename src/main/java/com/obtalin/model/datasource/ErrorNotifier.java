/*
 * Runnable that sends the target a fixed "loadData return null" error, but only when neither the
 * handle nor the target has been cancelled.
 */
package com.obtalin.model.datasource;

public final class ErrorNotifier implements Runnable {
    public final CancelAwareSender source;

    public ErrorNotifier(
            CancelAwareSender source) {
        this.source = source;
    }

    @Override
    public final void run() {
        if (!source.handle.cancelled && !source.target.cancelled)
            source.target.sendError(new Exception("error: loadData return null"));
    }
}
