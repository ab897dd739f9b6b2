/*
 * Builds the query for each page of a song-choose list, keyed by the cache key. The query holds
 * the page, a fixed page size of 20, and the search keyword and search type when they are set. For
 * the two rank keys it also holds a period filter read from Configure.
 */
package com.obtalin.controller;

import android.text.TextUtils;

import com.obtalin.Configure;
import com.obtalin.model.datasource.SongInfoSource;
import com.obtalin.url.URLParam;

public final class SongChooseRankSource extends SongInfoSource {

    public final SongChooseListController controller;

    public SongChooseRankSource(SongChooseListController controller, String cacheKey, int notifyType) {
        super(cacheKey, notifyType);
        this.controller = controller;
    }

    @Override
    public final String buildQuery(int page) {
        String cacheKey = this.cacheKey;
        URLParam param = new URLParam(cacheKey);
        param.putString("page", String.valueOf(page));
        param.putString("qty", String.valueOf(20));
        SongChooseListController controller = this.controller;
        if (!TextUtils.isEmpty(controller.keyword)) {
            param.putString("string", controller.keyword);
            // The search type is sent only when it is positive and only together with a non-empty
            // keyword.
            if (controller.searchType > 0) {
                param.putInt("type", controller.searchType);
            }
        }

        // For the two rank keys the period also goes under "type". Filter 1 gives weekly, 2 gives
        // monthly, and any other value gives daily.
        if ("melody._singRank".equals(cacheKey) || "song._chorusRank".equals(cacheKey)) {
            int t = Configure.getInstance().getListFilter(cacheKey);
            String type;
            if (t == 1) {
                type = "weekly";
            } else if (t == 2) {
                type = "monthly";
            } else {
                type = "daily";
            }
            param.putString("type", type);
        }

        return param.buildEncodedQuery(true);
    }
}
