/*
 * Banner data built from a JSON object. Missing text keys become empty strings, except unitId,
 * which defaults explicitly to an empty string, and missing numbers become 0.
 */
package com.obtalin.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerInfo {

    public int type;

    public String img;
    public String url;
    public String title;
    public String duration;

    public String unitId;
    public int maxRetryTime;
    public int retryInterval;

    public BannerInfo() {
    }

    public BannerInfo(JSONObject jsonObject) {
        type = jsonObject.optInt("type");
        img = jsonObject.optString("img");
        url = jsonObject.optString("url");
        title = jsonObject.optString("title");
        duration = jsonObject.optString("duration");
        unitId = jsonObject.optString("unitId", "");
        maxRetryTime = jsonObject.optInt("maxRetryTime", 0);
        retryInterval = jsonObject.optInt("retryInterval", 0);
    }

    /**
     * Writes only type, img, url, title and duration. A round trip through toJson and the
     * constructor resets unitId to empty and the retry fields to 0.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("img", img);
        json.put("url", url);
        json.put("title", title);
        json.put("duration", duration);
        return json;
    }
}
