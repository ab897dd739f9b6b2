/*
 * Pages KtvRoomInfo entries from the response's data array and saves them in KtvRoomInfoTable. It
 * is built with no URL or cache key and caching off. Non-empty network pages are written to the
 * table on parsing, and any non-empty list read from cache is written after loading.
 */
package com.obtalin.model.datasource;

import com.database.table.KtvRoomInfoTable;
import com.obtalin.component.ultraptr.mvc.ResponseSender;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.url.URLParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KtvRoomInfoSource extends BaseVolleySource<KtvRoomInfo> {
    
    protected KtvRoomInfoSource() {
        super(null, null, false);
    }

    @Override
    public final List<KtvRoomInfo> loadCache(boolean refresh) {
        return this.loadFromCache(refresh);
    }

    @Override
    public final String getCacheKey() {
        // Returns null instead of the stored key, so cache-file lookups get a null key.
        return null;
    }

    @Override
    public final String buildQuery(int pageIndex) {
        URLParam params = new URLParam(this.cacheKey);
        params.putInt("page", pageIndex);
        params.putInt("qty", this.pageSize);
        // Every page request sends type 0.
        params.putInt("type", 0);
        return params.buildEncodedQuery(true);
    }

    @Override
    public final List<KtvRoomInfo> parseResponse(ResponseSender<List<KtvRoomInfo>> sender, boolean fromCache, JSONObject data) {
        JSONArray array = data.optJSONArray("data");
        ArrayList<KtvRoomInfo> adapterData = new ArrayList<KtvRoomInfo>();
        if (array != null) {
            int length = array.length();
            int i = 0;
            while (i < length) {
                KtvRoomInfo ktvRoomInfo = new KtvRoomInfo(array.optJSONObject(i));
                adapterData.add(ktvRoomInfo);
                ++i;
            }
            // Cached lists are skipped here because loadFromCache writes them itself after
            // parsing; network pages are written only when non-empty.
            if (!adapterData.isEmpty() && !fromCache) {
                KtvRoomInfoTable.insertOrUpdate(adapterData);
            }
        }
        return adapterData;
    }

    @Override
    public final List<KtvRoomInfo> loadFromCache(boolean refresh) {
        List<KtvRoomInfo> cacheData = super.loadFromCache(refresh);
        if (cacheData != null && !cacheData.isEmpty()) {
            KtvRoomInfoTable.insertOrUpdate(cacheData);
        }
        return cacheData;
    }
}
