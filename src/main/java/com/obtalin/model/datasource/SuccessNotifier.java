/*
 * Runnable that delivers a fixed results list to the target, but only when neither the handle nor
 * the target has been cancelled.
 */
package com.obtalin.model.datasource;

import java.util.List;

public final class SuccessNotifier implements Runnable {
    public final CancelAwareSender source;
    public final List results;

    public SuccessNotifier(
            CancelAwareSender source,
            List results) {
        this.source = source;
        this.results = results;
    }

    @Override
    public final void run() {
        if (!source.handle.cancelled && !source.target.cancelled)
            source.target.sendData(results);
    }
}
