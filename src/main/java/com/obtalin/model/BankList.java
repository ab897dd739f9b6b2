/*
 * List of song summaries with a title and subtitle, filled from a JSON object. Its data entry may
 * be the song array itself or an object holding it under list or chorusRank.
 */
package com.obtalin.model;

import com.obtalin.template.IJsonToObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankList extends ArrayList<SongSummary> implements IJsonToObject {

    public String title;
    public String subTitle;

    public BankList() {
    }

    public BankList(JSONObject json) {
        toObject(json);
    }

    @Override
    public void toObject(JSONObject json) {
        title = json.optString("title");
        subTitle = json.optString("subTitle");
        JSONArray jsonArray = null;
        Object obj = json.opt("data");
        if (obj instanceof JSONArray) {
            jsonArray = json.optJSONArray("data");
        } else if (obj instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) obj;
            // list wins when present even if it is not an array; jsonArray is then null and no
            // songs are added.
            if (jsonObject.has("list")) {
                jsonArray = jsonObject.optJSONArray("list");
            } else {
                jsonArray = jsonObject.optJSONArray("chorusRank");
            }
        }
        if (jsonArray != null) {
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsonSong = jsonArray.optJSONObject(i);
                add(new SongSummary(jsonSong));
            }
        }
    }
}
