/*
 * Medal record built from a JSON object and Serializable, so it can pass through Java
 * serialization as a whole.
 */
package com.obtalin.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MedalInfo implements Serializable {
    public int id;
    public String url;
    public String name;
    public long endTime;
    public int type;

    /**
     * jsonObject must be non-null, because it is dereferenced at once.
     */
    public MedalInfo(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        url = jsonObject.optString("url");
        name = jsonObject.optString("name");
        type = jsonObject.optInt("type");
        // desc, tag, firstTime and overdue are read but not stored; only id, url, name, type and
        // endTime are kept.
        jsonObject.optString("desc");
        jsonObject.optString("tag");
        endTime = jsonObject.optLong("endTime"); // 单位：秒 (0为永久)
        jsonObject.optLong("firstTime"); // 单位：秒
        jsonObject.optBoolean("overdue"); // true:已过期
    }

    public MedalInfo() {
    }
}
