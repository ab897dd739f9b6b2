/*
 * jsonToObject does nothing by default; toJsonString serialises the object's fields with the
 * shared Gson instance.
 */
package com.obtalin.family.net.utils;

import com.utils.GsonTools;

import org.json.JSONObject;

/**
 * A model that converts to and from the server's JSON. Models that read their JSON through their
 * own fillFromJson keep the default reader.
 */
public interface IJsonFormat {
    default void jsonToObject(JSONObject obj) {
    }

    default String toJsonString() {
        return GsonTools.gson.toJson(this);
    }
}
