/*
 * Builds the query for each page of a song summary list: the page and page size, plus, for content
 * type 16, a period filter read from Configure under the cache key.
 */
package com.obtalin.controller;

import com.obtalin.Configure;
import com.obtalin.model.datasource.SongsummarySource;
import com.obtalin.url.URLParam;

public final class SongSummaryPageSource extends SongsummarySource {

    public final BaseSongListController controller;

    public SongSummaryPageSource(BaseSongListController controller, int notifyType, String cacheKey, String method) {
        super(cacheKey, method, true);
        this.controller = controller;
        // notifyType is assigned after the super call, since that constructor does not take it.
        this.notifyType = notifyType;
    }

    @Override
    public final String buildQuery(int page) {
        String cacheKey = this.cacheKey;
        URLParam param = new URLParam(cacheKey);
        if (controller.contentType == 16) {
            int t = Configure.getInstance().getListFilter(cacheKey);
            String value;
            // Filter 1 gives week, 2 gives month, and any other value gives day.
            if (t == 1) {
                value = "week";
            } else if (t == 2) {
                value = "month";
            } else {
                value = "day";
            }
            param.putString("type", value);
        }

        param.putInt("page", page);
        param.putInt("qty", pageSize);
        return param.buildEncodedQuery(true);
    }
}
