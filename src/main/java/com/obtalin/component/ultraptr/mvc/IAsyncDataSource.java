/*
 * Each call starts one request whose result goes to the sender, and returns a handle MVCHelper can
 * cancel.
 */
package com.obtalin.component.ultraptr.mvc;

/**
 * A paged source that loads asynchronously and reports through a ResponseSender.
 */
public interface IAsyncDataSource<DATA> {
    RequestHandle refresh(ResponseSender<DATA> sender) throws Exception;

    RequestHandle loadMore(ResponseSender<DATA> sender) throws Exception;

    boolean hasMore();
}
