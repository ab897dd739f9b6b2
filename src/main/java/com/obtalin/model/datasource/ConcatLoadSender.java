/*
 * Collects one sub-source's results into a shared list and, until a full page has been gathered,
 * asks the concatenating source to continue with the next sub-source index. Once the list holds at
 * least pageSize items, it sets the source's offset to 1 and hands the whole list downstream.
 * Errors are forwarded unchanged. Both paths do nothing once the downstream sender is cancelled.
 */
package com.obtalin.model.datasource;

import com.obtalin.component.ultraptr.mvc.ResponseSender;

import java.util.ArrayList;
import java.util.List;

public final class ConcatLoadSender extends ResponseSender {
    public final ConcatenatingDataSource source;
    public final ResponseSender downstream;
    public final ArrayList items;
    public final ConcatenatingDataSource.CompositeHandle pageSource;
    public final int index;
    public final int limit;

    public ConcatLoadSender(
            ConcatenatingDataSource source,
            ResponseSender sender,
            ArrayList items,
            ConcatenatingDataSource.CompositeHandle pageSource,
            int index,
            int limit) {
        this.source = source;
        this.downstream = sender;
        this.items = items;
        this.pageSource = pageSource;
        this.index = index;
        this.limit = limit;
    }

    @Override
    public final void sendData(Object data) {
        List sub = (List) data;
        // Check cancellation
        if (downstream.cancelled) return;

        // The same ArrayList is passed on to startFrom, so each step in the chain appends to it
        // rather than starting fresh.
        items.addAll(sub);

        // The delivered list can exceed pageSize: with pageSize 20, 12 gathered items plus a
        // sub-result of 10 sends all 22.
        if (items.size() >= source.pageSize) {
            source.offset = 1;
            // All the gathered items are sent.
            downstream.sendData(items);
        } else
            source.startFrom(pageSource, downstream, items, index + 1, limit);
    }

    @Override
    public final void sendError(Exception error) {
        // Check cancellation
        if (downstream.cancelled) return;

        downstream.sendError(error);
    }
}
