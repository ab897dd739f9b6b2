/*
 * Reads text values out of org.json objects, either by one key or by a dotted path walked one
 * object at a time.
 */
package com.utils;

import org.json.JSONObject;

/**
 * Reads values out of JSON as text.
 */
public class JSONUtil {

    /**
     * Walks a dotted path ("data.list") and returns the value there as text, or null when a step
     * is missing or not an object.
     */
    public static String getStringByPath(String path, JSONObject json) {
        if (json == null || path == null) {
            return null;
        }
        String[] keys = path.split("\\.");
        JSONObject node = json;
        // Every key but the last must name an object, e.g. 'data.list' steps into data and then
        // reads list there.
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.optJSONObject(keys[i]);
            if (node == null) {
                return null;
            }
        }
        return getString(keys[keys.length - 1], node);
    }

    public static String getString(String key, JSONObject json) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        // A nested object or array comes back as its JSON text, and a number as its string form.
        return json.opt(key).toString();
    }
}
