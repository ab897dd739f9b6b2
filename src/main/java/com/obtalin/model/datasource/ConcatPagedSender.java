/*
 * Gathers results for one page number across successive sub-sources into a shared list. It calls
 * sendFrom with the next index and the same page until the list reaches pageSize. It then records
 * page + 1 as the source's offset and sends the accumulated list downstream. Errors are forwarded
 * unchanged, and a cancelled downstream sender stops both paths.
 */
package com.obtalin.model.datasource;

import com.obtalin.component.ultraptr.mvc.ResponseSender;

import java.util.ArrayList;
import java.util.List;

public final class ConcatPagedSender extends ResponseSender {
    public final ConcatenatingDataSource source;
    public final ResponseSender downstream;
    public final ArrayList items;
    public final int page;
    public final ConcatenatingDataSource.CompositeHandle pageSource;
    public final int index;
    public final int limit;

    public ConcatPagedSender(
            ConcatenatingDataSource source,
            ResponseSender sender,
            ArrayList items,
            int page,
            ConcatenatingDataSource.CompositeHandle pageSource,
            int index,
            int limit) {
        this.source = source;
        this.downstream = sender;
        this.items = items;
        this.page = page;
        this.pageSource = pageSource;
        this.index = index;
        this.limit = limit;
    }

    @Override
    public final void sendData(Object results) {
        List sub = (List) results;
        // Check cancellation
        if (downstream.cancelled) return;

        // The list is shared with every later sendFrom step, so results accumulate across
        // sub-sources.
        items.addAll(sub);
        if (items.size() >= source.pageSize) {
            // For example, page 3 filled from two sub-sources stores offset 4.
            source.offset = page + 1;
            downstream.sendData(items);
        } else
            source.sendFrom(pageSource, downstream, items, index + 1, page, limit);
    }

    @Override
    public final void sendError(Exception error) {
        // Check cancellation
        if (downstream.cancelled) return;

        downstream.sendError(error);
    }
}
