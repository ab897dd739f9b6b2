/*
 * Generic list parser. For each JSON object in the array under key, it creates a T by reflection
 * and lets toObject fill it. A missing key gives an empty list, and elements that are not objects
 * are skipped.
 */
package com.http.volley.parser;

import com.obtalin.manager.SongDataMgr;
import com.obtalin.template.IJsonToObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns the array under key of a reply into a list of T, each filled by toObject.
 */
public class SimpleListParser<T extends IJsonToObject> implements SongDataMgr.ResponseParser {
    public final Class<T> clazz;
    public final String key;

    public SimpleListParser(Class<T> clazz, String key) {
        this.clazz = clazz;
        this.key = key;
    }

    @Override
    public Object parse(JSONObject response) throws Exception {
        ArrayList<T> list = new ArrayList<>();
        JSONArray array = response.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // newInstance needs T to have an accessible constructor with no arguments;
                    // otherwise the parse throws.
                    T bean = clazz.newInstance();
                    bean.toObject(item);
                    list.add(bean);
                }
            }
        }
        return list;
    }
}
