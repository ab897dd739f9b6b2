/*
 * Holds per-user settings and converts them to and from JSON. fromJson reads six keys into a new
 * instance, and toString writes the same six keys back as JSON text. copyFrom overwrites this
 * instance with another's values, so code holding this reference sees the update.
 */
package com.obtalin.model;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * 用户相关配置
 */
public class UserConfig {
    public int uid;
    public int limitStatus;
    public String limitArea;
    public String payUrl;

    public int ktvKeepAlive = 1;
    public int ktvUserComingCd = 1000 * 60;

    public void copyFrom(UserConfig other) {
        uid = other.uid;
        limitStatus = other.limitStatus;
        limitArea = other.limitArea;
        payUrl = other.payUrl;
        ktvKeepAlive = other.ktvKeepAlive;
        ktvUserComingCd = other.ktvUserComingCd;
    }

    /**
     * A null jo makes the first opt call throw; the exception is caught and printed, and null is
     * returned.
     */
    public static UserConfig fromJson(JSONObject jo) {
        try {
            UserConfig inst = new UserConfig();
            inst.uid = jo.optInt("uid");
            inst.limitStatus = jo.optInt("limitStatus");
            inst.limitArea = jo.optString("limitArea");
            inst.payUrl = jo.optString("payUrl");
            // A missing key gives 0 here, although the field itself starts at 1; ktvUserComingCd
            // keeps the same 60000 default as its field.
            inst.ktvKeepAlive = jo.optInt("ktvKeepAlive", 0);
            inst.ktvUserComingCd = jo.optInt("ktvUserComingCd", 1000 * 60);
            return inst;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    @NonNull
    public String toString() {
        // org.json drops a key whose value is null, so a null limitArea or payUrl is left out of
        // the text.
        JSONObject jo = new JSONObject();
        try {
            jo.put("uid", uid);
            jo.put("limitStatus", limitStatus);
            jo.put("limitArea", limitArea);
            jo.put("payUrl", payUrl);
            jo.put("ktvKeepAlive", ktvKeepAlive);
            jo.put("ktvUserComingCd", ktvUserComingCd);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return jo.toString();
    }
}
