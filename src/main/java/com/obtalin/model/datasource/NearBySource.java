/*
 * Requests the nearby-people command with fixed coordinates of 0.0, qty 20, sex 0 and the
 * requested page. Each element of the response's "list" array is turned into a NearByPersonInfo,
 * keeping the array's order.
 */
package com.obtalin.model.datasource;

import com.obtalin.component.ultraptr.mvc.ResponseSender;
import com.obtalin.model.NearByPersonInfo;
import com.obtalin.url.URLParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearBySource extends BaseVolleySource<NearByPersonInfo> {
    protected NearBySource() {
        // Passes a null base URL, a null cache key and cacheable false to the base source.
        super(null, null, false);
    }

    @Override
    public final String buildQuery(int page) {

        URLParam query = new URLParam();
        query.putString("cmd", "user.nearbyPeople");
        // The boxed Double is placed straight into the params map rather than through a typed put
        // method, so both coordinates share this one value.
        Double origin = 0.0;
        query.params.put("longitude", origin);
        query.params.put("latitude", origin);
        query.putInt("qty", 20);
        query.putInt("page", page);
        query.putInt("sex", 0);
        return query.buildEncodedQuery(true);
    }

    @Override
    public final List<NearByPersonInfo> parseResponse(ResponseSender<List<NearByPersonInfo>> sender, boolean forceRefresh, JSONObject root) {
        JSONArray array = root.optJSONArray("list");
        List<NearByPersonInfo> items = new ArrayList<>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject item = array.optJSONObject(i);
            NearByPersonInfo info = new NearByPersonInfo(item);
            items.add(info);
        }
        return items;
    }
}
