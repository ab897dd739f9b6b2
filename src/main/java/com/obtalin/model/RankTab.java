/*
 * Parses a JSON array of rank tabs into RankTab objects with title, icon, url and an image list.
 */
package com.obtalin.model;

import com.obtalin.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankTab {
    public String title; // title
    public String icon; // icon
    public String url; // url
    public ArrayList images; // images

    /**
     * jsonArray must be non-null. A non-object element makes js null, so the NullPointerException
     * is caught and that entry is skipped, leaving the list shorter than the array.
     */
    public static ArrayList parseList(JSONArray jsonArray) {
        ArrayList list = new ArrayList();
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject js = jsonArray.optJSONObject(i);
            RankTab rt = null;
            try {
                rt = new RankTab();
                rt.title = js.optString("title");
                rt.icon = js.optString("icon");
                rt.url = js.optString("url");
                rt.images = Util.parseStringList(js.optJSONArray("images"));
            } catch (Exception e) {
                e.printStackTrace();
                rt = null;
            }
            if (rt != null) {
                list.add(rt);
            }
        }
        return list;
    }
}
