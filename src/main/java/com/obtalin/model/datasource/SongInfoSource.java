/*
 * Fetches paged song lists. The query is built from the cache key plus page, qty equal to
 * pageSize, and haveNew=1. Subclasses change the request by overriding buildPageParam and change
 * the parsing by overriding extractSongArray. parseResponse first hands the raw JSON to
 * resultListener. It then finds the song array in one of several response layouts and turns each
 * entry into a SongInfo tagged with sourceType.
 */
package com.obtalin.model.datasource;

import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.component.ultraptr.mvc.ResponseSender;
import com.obtalin.model.SongInfo;
import com.obtalin.url.URLParam;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongInfoSource extends BaseVolleySource<SongInfo> {
    /**
     * Copied into every parsed SongInfo's downloadFromType. It is 1 only when the downloadSource
     * constructor is used and 0 otherwise.
     */
    public int sourceType;

    public SongInfoSource(String baseUrl, String cacheKey) {
        super(baseUrl, cacheKey, true);
        sourceType = 0;
        pageSize = 20;
    }

    public SongInfoSource(String cacheKey, boolean cacheable) {
        super(com.obtalin.url.URLConst.api(), cacheKey, cacheable);
        sourceType = 0;
        pageSize = 20;
    }


    /**
     * Logs downloadSource through the adapter first, then switches sourceType to 1.
     */
    public SongInfoSource(String cacheKey, int downloadSource) {
        super(com.obtalin.url.URLConst.api(), cacheKey, true);
        sourceType = 0;
        TabSongListAdapter.logDownloadType(downloadSource, false);
        sourceType = 1;
        pageSize = 20;
    }


    @Override
    public String buildQuery(int page) {
        return buildPageParam(page).buildEncodedQuery(true);
    }

    @Override
    public List<SongInfo> parseResponse(ResponseSender<List<SongInfo>> sender, boolean forceRefresh, JSONObject root) {
        // The listener sees the whole response root, before and regardless of how the array is
        // extracted.
        if (resultListener != null) {
            resultListener.onResult(root);
        }
        JSONArray array = extractSongArray(root);
        List<SongInfo> items = new ArrayList<>();
        // A response without a recognised array yields an empty list, not null.
        if (array != null) {
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject item = array.optJSONObject(i);
                SongInfo info = new SongInfo(0);
                info.downloadFromType = this.sourceType;
                info.toObject(item);
                // The lyric checks only log; the entry is added either way.
                if (!item.has("lyric")) {
                    LogUtils.logDebug("SongInfoSource", "SongInfo: lyric is null");
                } else if (item.optString("lyric").isEmpty()) {
                    LogUtils.logDebug("SongInfoSource", "SongInfo: lyric is isEmpty");
                }
                items.add(info);
            }
        }
        return items;
    }

    /**
     * Checks the layouts in this order: data.list, then data.melodyList, then "data" itself as an
     * array when it is not an object, then top-level melodyList. For example,
     * {"data":{"melodyList":[…]}} returns the melodyList. A data object with neither key returns
     * null.
     */
    public JSONArray extractSongArray(JSONObject root) {
        if (root.has("data")) {
            Object data = root.opt("data");
            if (data instanceof JSONObject) {
                JSONObject dataObj = (JSONObject) data;
                if (dataObj.has("list")) {
                    return dataObj.optJSONArray("list");
                } else if (dataObj.has("melodyList")) {
                    return dataObj.optJSONArray("melodyList");
                }
            } else {
                return root.optJSONArray("data");
            }
        } else if (root.has("melodyList")) {
            return root.optJSONArray("melodyList");
        }
        return null;
    }

    public URLParam buildPageParam(int page) {
        URLParam param = new URLParam(cacheKey);
        // page and qty are sent as strings, while haveNew is put as an int.
        param.putString("page", String.valueOf(page));
        param.putString("qty", String.valueOf(pageSize));
        param.putInt("haveNew", 1);
        return param;
    }

}
