/*
 * Holds the common fields of a notice, filled from JSON, with defaults of 0 and empty strings when
 * no JSON is given.
 */
package com.obtalin.model;

import org.json.JSONObject;

/**
 * 公共信息部分
 */
public class NoticeBaseInfo {
    public int type = 0; // type 4为火焰通知；type 1 为粉丝
    public int subType = 0;
    public int fromUid = 0; // 交互人uid
    public String fromNick = ""; // 交互人称号
    public String text = ""; // 通知内容
    public long time; // 通知时间timestamp

    public NoticeBaseInfo() {
    }

    /**
     * With a null jsonObject, every field keeps its default: type and subType 0, empty strings,
     * time 0.
     */
    public NoticeBaseInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            // toUid and commentId are read but not kept.
            jsonObject.optInt("toUid"); // 通知目标uid
            fromUid = jsonObject.optInt("fromUid");
            fromNick = jsonObject.optString("fromNick");
            text = jsonObject.optString("text");
            type = jsonObject.optInt("type");
            subType = jsonObject.optInt("subType");
            // time is read through optInt and widened to long.
            time = jsonObject.optInt("time");
            if (jsonObject.has("commentId")) {
                jsonObject.optLong("commentId");
            }
        }
    }

}
