/*
 * Turns one hot-search JSON entry into a tag id and a display name. fromJson returns null for a
 * null object or an empty or missing tagName, so callers must check the result for null.
 */
package com.obtalin.model;

import org.json.JSONObject;

public class HotSearchTag {
    public int tagId; // tagId(int) id（获取标签流时用到的参数）
    public String tagName; // tagName(string) 标签名称显示要

    //没有名称的条目返回 null
    public static HotSearchTag fromJson(JSONObject json) {
        if (json == null || json.optString("tagName").length() == 0) {
            return null;
        }
        HotSearchTag tag = new HotSearchTag();
        tag.tagId = json.optInt("tagId");
        tag.tagName = json.optString("tagName");
        return tag;
    }
}
