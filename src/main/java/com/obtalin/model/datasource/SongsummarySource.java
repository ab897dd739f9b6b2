/*
 * Fetches song summaries with page and qty set to pageSize under the cache key. It builds one
 * SongSummary per element of "songList", and a missing array gives an empty list. After each page
 * is loaded, it posts a list event tagged with notifyType.
 */
package com.obtalin.model.datasource;

import com.obtalin.component.ultraptr.mvc.ResponseSender;
import com.obtalin.model.SongSummary;
import com.obtalin.url.URLParam;
import com.obtalin.util.EventNotify;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongsummarySource extends BaseVolleySource<SongSummary> {

    /**
     * Event type used for every posted list event. It stays 0 unless a caller sets it.
     */
    public int notifyType;

    public SongsummarySource(String baseUrl, String cacheKey, boolean cacheable) {
        super(baseUrl, cacheKey, cacheable);
    }

    @Override
    public String buildQuery(int page) {
        URLParam param = new URLParam(cacheKey);
        param.putInt("page", page);
        param.putInt("qty", pageSize);
        return param.buildEncodedQuery(true);
    }

    @Override
    public final List<SongSummary> parseResponse(ResponseSender<List<SongSummary>> sender, boolean forceRefresh, JSONObject root) {
        JSONArray array = root.optJSONArray("songList");
        List<SongSummary> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject item = array.optJSONObject(i);
                SongSummary info = new SongSummary(item);
                items.add(info);
            }
        }
        return items;
    }

    @Override
    public final void onPageLoaded(List<SongSummary> items, boolean isFirstPage) {
        EventNotify.postListEvent(notifyType, items, isFirstPage);
    }

}
