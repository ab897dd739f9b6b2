/*
 * Runs paged loads through a subclass-supplied asynchronous loader and makes them cancellable.
 * refresh starts at offset 0 and loadMore at the current offset; load wraps the caller's sender in
 * a CancelAwareSender tied to a fresh CancelableHandle, hands it to loadAsync and returns the
 * handle at once.
 */
package com.obtalin.model.datasource;

import android.os.Handler;

import com.obtalin.component.ultraptr.mvc.RequestHandle;
import com.obtalin.component.ultraptr.mvc.ResponseSender;

import java.util.List;

public abstract class AsyncConcatenableDataSource<T> extends BaseConcatenableDataSource<T> {
    /**
     * Results are posted through this handler by CancelAwareSender, so it must be set before any
     * load completes.
     */
    public Handler handler;

    public AsyncConcatenableDataSource(int pageSize) {
        super(pageSize);
    }

    @Override
    public final RequestHandle refresh(ResponseSender<List<T>> sender) throws Exception {
        return load(sender, 0);
    }

    @Override
    public final RequestHandle loadMore(ResponseSender<List<T>> sender) throws Exception {
        return load(sender, offset);
    }

    public final RequestHandle load(ResponseSender<List<T>> sender, int startOffset) throws Exception {
        CancelableHandle handle = new CancelableHandle();
        loadAsync(new CancelAwareSender(this, handle, sender, startOffset), startOffset);
        return handle;
    }

    public abstract void loadAsync(CancelAwareSender sender, int startOffset);

    public static final class CancelableHandle implements RequestHandle {
        public boolean cancelled;

        @Override
        public final void cancel() {
            // Cancelling only sets the flag: work already started keeps running, and its results
            // are dropped when they arrive.
            this.cancelled = true;
        }
    }

}
