/*
 * Pages ExpendInfo records and is built with no URL or cache key and caching off. The query
 * carries page and a qty taken from pageSize, and Gson parses the response's data.list string into
 * the list.
 */
package com.obtalin.model.datasource;

import android.text.TextUtils;

import com.obtalin.component.ultraptr.mvc.ResponseSender;
import com.obtalin.model.gson.ExpendInfo;
import com.obtalin.url.URLParam;
import com.utils.GsonTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExpendInfoSource extends BaseVolleySource<ExpendInfo> {
    public static interface OnRefreshOtherListener {
    }

    protected ExpendInfoSource() {
        super(null, null, false);
    }

    @Override
    public final String buildQuery(int pageIndex) {
        URLParam urlParams = new URLParam(this.cacheKey);
        urlParams.putInt("page", pageIndex);
        urlParams.putInt("qty", this.pageSize);
        return urlParams.buildEncodedQuery(true);
    }

    @Override
    public final List<ExpendInfo> parseResponse(ResponseSender<List<ExpendInfo>> responseSender, boolean fromCache, JSONObject data) {
        List<ExpendInfo> userQryinfo = null;
        JSONObject obj = data.optJSONObject("data");
        if (obj != null) {
            String listJson = obj.optString("list");
            // Gson is given ExpendListType so that it builds ExpendInfo elements rather than
            // generic maps.
            if (!TextUtils.isEmpty((CharSequence)listJson) && (userQryinfo = (List<ExpendInfo>)GsonTools.gson.fromJson(listJson, new ExpendListType().getType())) != null) {
                return userQryinfo;
            }
        }
        // Missing data, an empty list string or a null Gson result all yield a new empty list,
        // never null.
        userQryinfo = new ArrayList<ExpendInfo>();
        return userQryinfo;
    }
}
