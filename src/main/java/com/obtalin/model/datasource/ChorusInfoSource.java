/*
 * Pages chorus entries for one singer, read from the list under the response's data object. The
 * query always asks for 20 per page regardless of pageSize, and subclasses can add parameters
 * through addExtraParams.
 */
package com.obtalin.model.datasource;

import com.obtalin.component.ultraptr.mvc.ResponseSender;
import com.obtalin.model.ChorusInfo;
import com.obtalin.url.URLParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChorusInfoSource extends BaseVolleySource<ChorusInfo> {
    public int singerId;

    public ChorusInfoSource(String url, String cacheKey, boolean cached) {
        super(url, cacheKey, cached);
    }

    /**
     * Called last in buildQuery, so subclasses add their parameters after the standard ones.
     */
    public void addExtraParams(URLParam params) {
    }

    @Override
    public final String buildQuery(int pageIndex) {
        URLParam params = new URLParam(this.cacheKey);
        params.putString("page", String.valueOf(pageIndex));
        // qty is fixed at 20, while hasMore compares against pageSize (16 by default), so a full
        // page of 20 keeps hasMore true.
        params.putString("qty", String.valueOf(20));
        params.putInt("singer", this.singerId);
        params.putInt("secret", 1);
        this.addExtraParams(params);
        return params.buildEncodedQuery(true);
    }

    @Override
    public final List<ChorusInfo> parseResponse(ResponseSender<List<ChorusInfo>> responseSender, boolean fromCache, JSONObject data) {
        JSONArray jsonArray;
        if (data.has("data")) {
            JSONObject dataObj;
            Object obj = data.opt("data");
            if (obj instanceof JSONObject) {
                dataObj = (JSONObject) obj;
                jsonArray = dataObj.optJSONArray("list");
            } else {
                jsonArray = null;
            }
        } else {
            jsonArray = null;
        }
        // The listener gets the whole response, for cached and network data alike, before any
        // items are built.
        OnResultListener listener = this.resultListener;
        if (listener != null) {
            listener.onResult(data);
        }
        ArrayList<ChorusInfo> list = new ArrayList<ChorusInfo>();
        if (jsonArray != null) {
            int length = jsonArray.length();
            int i = 0;
            while (i < length) {
                ChorusInfo chorusInfo = new ChorusInfo(jsonArray.optJSONObject(i));
                list.add(chorusInfo);
                ++i;
            }
        }
        // Always a list, empty when data or data.list is missing or data is not an object.
        return list;
    }
}
