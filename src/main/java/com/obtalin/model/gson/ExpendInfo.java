/*
 * Builds a balance feedback record from a JSONObject through toObject. It fills time, text and
 * type, plus two nested holders: Item_ for a value and unit, and Extend_ for an id and an optional
 * SongSummary.
 */
package com.obtalin.model.gson;

import com.obtalin.model.SongSummary;
import com.obtalin.template.IJsonToObject;
import com.utils.IKeepClazz;

import org.json.JSONObject;

/**
 * 余额次日反馈
 */

public class ExpendInfo implements IJsonToObject, IKeepClazz{
    public long time;
    public String text;
    public int type;
    public Item_ item;
    public Extend_ extend;

    @Override
    public void toObject(JSONObject json) {
        time = json.optLong("time");
        text = json.optString("text");
        type = json.optInt("type");
        // item and extend are always created, even when their keys are missing, so callers can
        // read them without a null check. Only songSummary may stay null. Missing fields keep the
        // defaults that optInt and optString return.
        item = new Item_();
        JSONObject it = json.optJSONObject("item");
        if (it != null) {
            item.value = it.optInt("value");
            item.unit = it.optString("unit");
        }
        extend = new Extend_();
        JSONObject ex = json.optJSONObject("extend");
        if (ex != null) {
            extend.id = ex.optInt("id");
            JSONObject sonInfo = ex.optJSONObject("songInfo");
            if (sonInfo != null) {
                extend.songSummary = new SongSummary();
                extend.songSummary.toObject(sonInfo);
            }
        }
    }

    public static class Item_ {
        public int value;
        public String unit;
    }

    public static class Extend_ {
        public long id;
        public SongSummary songSummary;
    }
}
