/*
 * Wraps the caller's sender for AsyncConcatenableDataSource loads, dropping results once either
 * the load's handle or the caller's sender is cancelled, and updating the source's paging state
 * before delivery.
 */
package com.obtalin.model.datasource;

import android.os.Handler;

import com.obtalin.component.ultraptr.mvc.ResponseSender;

import java.util.List;

public final class CancelAwareSender extends ResponseSender {
    public final AsyncConcatenableDataSource source;
    public final AsyncConcatenableDataSource.CancelableHandle handle;
    public final ResponseSender target;
    public final int startOffset;

    public CancelAwareSender(AsyncConcatenableDataSource source, AsyncConcatenableDataSource.CancelableHandle cancelableHandle, ResponseSender responseSender, int startOffset) {
        super();
        this.source = source;
        this.handle = cancelableHandle;
        this.target = responseSender;
        this.startOffset = startOffset;
    }

    @Override
    public final void sendData(Object result) {
        List data = (List) result;
        // Both data outcomes are posted to the source's handler rather than delivered on the
        // calling thread.
        Handler handler = this.source.handler;
        if (!this.handle.cancelled && !this.target.cancelled) {
            if (data != null) {
                // A full page implies more may follow: with pageSize 16, 16 items set hasMore true
                // and 15 set it false.
                this.source.hasMore = data.size() >= this.source.pageSize;
                // offset counts pages, not items: a load that started at offset 2 leaves it at 3.
                this.source.offset = this.startOffset + 1;
                handler.post(new SuccessNotifier(this, data));
                return;
            }
            // A null list is reported as an error, not as an empty page.
            handler.post(new ErrorNotifier(this));
        }
    }

    @Override
    public final void sendError(Exception ex) {
        if (!this.handle.cancelled && !this.target.cancelled) {
            // Errors skip the handler and reach the target on whichever thread calls sendError.
            this.target.sendError(ex);
        }
    }
}
