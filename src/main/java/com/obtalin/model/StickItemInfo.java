/*
 * Reads icon, res and name from JSON in toObject; the JSON constructor runs toObject on a new
 * instance.
 */
package com.obtalin.model;

import com.obtalin.template.IJsonToObject;

import org.json.JSONObject;

public class StickItemInfo implements IJsonToObject {

    @Override
    public void toObject(JSONObject jo) {
        String icon = jo.optString("icon");
        String res = jo.optString("res");
        String name = jo.optString("name");
    }

    public StickItemInfo(){}

    public StickItemInfo(JSONObject jo){
        toObject(jo);
    }
}
