/*
 * Artist model filled from JSON that keeps only the name, which toString also returns; the id and
 * type reads store nothing.
 */
package com.obtalin.model;

import com.obtalin.template.IJsonToObject;

import org.json.JSONObject;

public class ArtistInfo implements IJsonToObject {
    public String name;

    @Override
    public void toObject(JSONObject json) {
        json.optInt("id");
        name = json.optString("name");
        json.optInt("type");
    }

    @Override
    public String toString() {
        return name;
    }
}
