/*
 * Delivers a network failure from VolleyCallback to the caller's sender unless it was cancelled,
 * then calls the source's onPageLoaded hook with a null list and the unchanged hasMore.
 */
package com.obtalin.model.datasource;

import com.obtalin.component.ultraptr.mvc.MVCHelper;

import java.io.IOException;

public final class FailureRunnable implements Runnable {
    public final VolleyCallback callback;
    public final IOException exception;

    public FailureRunnable(VolleyCallback callback, IOException ex) {
        this.callback = callback;
        this.exception = ex;
    }

    @Override
    public final void run() {
        MVCHelper.DataResponseSender sender = this.callback.sender;
        if (!sender.cancelled) {
            sender.sendError(this.exception);
            BaseVolleySource source = this.callback.source;
            source.onPageLoaded(null, source.hasMore);
        }
    }
}
