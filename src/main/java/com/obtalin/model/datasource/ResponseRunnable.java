/*
 * Handles one HTTP response for BaseVolleySource once VolleyCallback hands it to runOnMainThread.
 * On success it parses the page, caches the first page's JSON, updates hasMore and pageIndex and
 * sends the list; otherwise it sends an error carrying the response code.
 */
package com.obtalin.model.datasource;

import com.http.HttpJsonResponse;
import com.obtalin.component.ultraptr.mvc.MVCHelper;
import com.obtalin.manager.CacheManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ResponseRunnable implements Runnable {
    public final VolleyCallback callback;
    public final JSONObject json;

    public ResponseRunnable(VolleyCallback callback, JSONObject jsonObject) {
        this.callback = callback;
        this.json = jsonObject;
    }

    @Override
    public final void run() {
        int pageIndex = this.callback.pageIndex;
        MVCHelper.DataResponseSender responseSender = this.callback.sender;
        BaseVolleySource dataSource = this.callback.source;
        JSONObject jsonObject = this.json;
        HttpJsonResponse response = new HttpJsonResponse(jsonObject);
        if (response.isSuccess() && !responseSender.cancelled) {
            List list = dataSource.parseResponse(responseSender, false, jsonObject);
            // A null parse becomes an empty list and skips the cache write.
            if (list == null) {
                list = new ArrayList<>();
            } else if (pageIndex == 0 && dataSource.cacheable) {
                CacheManager cacheManager = CacheManager.instance;
                String cacheKey = dataSource.getCacheKey();
                boolean scoped = dataSource.scoped;
                if (jsonObject != null) {
                    CacheManager.writeFile(cacheManager.getCacheFile(cacheKey, scoped), jsonObject.toString());
                }
            }
            // Checked again because parsing, the listener and the cache write run between the
            // first check and delivery.
            if (!responseSender.cancelled) {
                int size = dataSource.responseCount;
                // A positive responseCount wins over the list size; with pageSize 16, 10 items
                // give hasMore false and 16 give true.
                if (size <= 0) {
                    size = list.size();
                }
                dataSource.hasMore = size < dataSource.pageSize ? false : true;
                responseSender.sendData(list);
                // Advanced after sendData, so the next loadMore asks for the page after the one
                // just delivered.
                dataSource.pageIndex = pageIndex + 1;
                dataSource.onPageLoaded(list, dataSource.hasMore);
            }
        } else if (!responseSender.cancelled) {
            responseSender.sendError(new IllegalStateException("error_code:" + response.code));
            dataSource.onPageLoaded(null, dataSource.hasMore);
        }
    }
}
