/*
 * Single-request song source: the query carries only the cache key and a null "date" value, and
 * hasMore always reports false.
 */
package com.obtalin.model.datasource;

import com.obtalin.url.URLParam;

public class SongDateSource extends SongInfoSource {

    protected SongDateSource() {
        super(null, 0);
    }

    @Override
    public final String buildQuery(int page) {
        URLParam param = new URLParam(cacheKey);
        param.putString("date", null);
        return param.buildEncodedQuery(true);
    }


    @Override
    public final boolean hasMore() {
        // Because this is always false, at most one page is ever requested.
        return false;
    }


}
