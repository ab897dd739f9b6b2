/*
 * Background task that queries the local source and updates its paging state. hasMore is set only
 * when a full page comes back, and offset becomes page + 1. The results are then posted through
 * the source's handler.
 */
package com.obtalin.model.datasource;

import com.obtalin.component.ultraptr.mvc.ResponseSender;
import com.task.Task;

import java.util.List;

public final class LocalLoadTask extends Task {
    public final LocalDataSource source;
    public final int page;
    public final ResponseSender sender;

    public LocalLoadTask(
            LocalDataSource source,
            int page,
            ResponseSender sender) {
        this.source = source;
        this.page = page;
        this.sender = sender;
    }

    @Override
    public final void doTask() {
        final List results = source.queryLocal();
        // With pageSize 20, 20 results set hasMore true and 19 set it false.
        source.hasMore = results.size() >= source.pageSize;
        source.offset = page + 1;
        // Deliver through the source's handler
        source.handler.post(new Runnable() {
            @Override
            public final void run() {
                sender.sendData(results);
            }
        });
    }
}
