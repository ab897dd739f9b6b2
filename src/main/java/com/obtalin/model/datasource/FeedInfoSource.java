/*
 * Pages feed items from the response's data array, filtered by item type and the configured feed
 * mode.
 */
package com.obtalin.model.datasource;

import com.obtalin.Configure;
import com.obtalin.component.ultraptr.mvc.ResponseSender;
import com.obtalin.model.FeedInfo;
import com.obtalin.url.URLParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedInfoSource extends BaseVolleySource<FeedInfo> {
    public FeedInfoSource(String url, String cacheKey, boolean cacheable) {
        super(url, cacheKey, cacheable);
    }

    @Override
    public final String buildQuery(int pageIndex) {
        URLParam urlParams = new URLParam(this.cacheKey);
        // Feed mode 0 requests type "1"; any other mode requests type "2".
        String type = Configure.getInstance().getFeedMode() == 0 ? "1" : "2";
        urlParams.putString("type", type);
        urlParams.putString("page", String.valueOf(pageIndex));
        urlParams.putString("qty", String.valueOf(20));
        return urlParams.buildEncodedQuery(true);
    }

    @Override
    public final List<FeedInfo> parseResponse(ResponseSender<List<FeedInfo>> responseSender, boolean fromCache, JSONObject data) {
        JSONArray array = data.optJSONArray("data");
        this.responseCount = 0;
        if (array == null) {
            // With no array, responseCount is 0 and null is returned, which the response path
            // turns into an empty list with hasMore false.
            return null;
        }
        // responseCount is the raw array length before filtering, so hasMore counts dropped items:
        // 20 entries with 5 skipped still count as 20, not 15.
        this.responseCount = array.length();
        ArrayList<FeedInfo> list = new ArrayList<FeedInfo>();
        int mode = Configure.getInstance().getFeedMode();
        for (int i = 0; i < responseCount; ++i) {
            FeedInfo feed = new FeedInfo();
            JSONObject obj = array.optJSONObject(i);
            int type = obj.optInt("type");
            feed.type = type;
            // Only types 1 to 4 are kept; in any mode but 0, type 2 is dropped too, after toObject
            // has run.
            if (type < 1 || feed.type > 4) continue;
            feed.toObject(obj);
            if (mode != 0 && feed.type == 2) continue;
            list.add(feed);
        }
        return list;
    }
}
