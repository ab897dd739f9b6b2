/*
 * Holds a notice about a song, parsed from JSON. Each text field passes through replaceTabs, and
 * any parse error is logged, not thrown.
 */
package com.obtalin.model;

import android.text.TextUtils;

import com.utils.LogUtils;

import org.json.JSONObject;

public class NoticeWorkInfo {
    public int fromUid = 0; // fromUid(int) 用户uid
    public String fromNick = ""; // fromNick(string), 用户名
    public long songId = 0; // songId(long), 关联的songId
    public String songTitle = ""; // songTitle(string),关联的songName
    public String originalArtist = "";
    public String text = ""; // text(string),
    public long time; // time(long)
    public String songPhoto; // songPhoto
    public long commentId;

    public NoticeWorkInfo() {
    }

    /**
     * Returns null or empty input unchanged. Otherwise each tab becomes a backspace character, so
     * "a\tb" becomes "a\bb".
     */
    public static String replaceTabs(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        return value.replace("\t", "\b");
    }

    /**
     * A null jsonObject leaves all defaults. If an exception occurs, it is logged, and the fields
     * set before it keep their values.
     */
    public NoticeWorkInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                jsonObject.optInt("toUid");
                fromUid = jsonObject.optInt("fromUid");
                fromNick = jsonObject.optString("fromNick");
                fromNick = replaceTabs(fromNick);
                // songId is read through optInt and widened to long.
                songId = jsonObject.optInt("songId");
                songTitle = jsonObject.optString("songTitle");
                songTitle = replaceTabs(songTitle);
                originalArtist = jsonObject.optString("originalArtist");
                originalArtist = replaceTabs(originalArtist);
                text = jsonObject.optString("text");
                text = replaceTabs(text);
                time = jsonObject.optInt("time");
                songPhoto = jsonObject.optString("songPhoto");
                songPhoto = replaceTabs(songPhoto);
                // commentId stays 0 when the key is absent.
                if (jsonObject.has("commentId")) {
                    commentId = jsonObject.optLong("commentId");
                }
            } catch (Exception e1) {
                LogUtils.d("NoticeWorkInfo", e1);
            }
        }
    }

}
