/*
 * Names a server address with a region. It converts to and from JSON under "name", "region" and
 * "ip", and listFromJson builds a list through fromJson.
 */
package com.obtalin.model;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gateway {
    public String name;
    public String region;
    public String ip;
    public Gateway() {

    }

    public Gateway(String name, String ip) {
        this.name = name;
        // The two-argument constructor always sets region to "auto".
        this.region = "auto";
        this.ip = ip;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("region", region);
            json.put("ip", ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The object is returned even after an exception, so it may hold only some keys.
        return json;
    }

    public static Gateway fromJson(JSONObject json) {
        try {
            Gateway gateway = new Gateway();
            gateway.name = json.optString("name");
            gateway.region = json.optString("region");
            // Missing keys read as empty strings. A null json throws inside the try and gives
            // null.
            gateway.ip = json.optString("ip");
            return gateway;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<Gateway> listFromJson(JSONArray jsonArray) {
        ArrayList<Gateway> list = new ArrayList<>();
        final int count = jsonArray.length();
        for (int i = 0; i < count; ++i) {
            Gateway gateway = Gateway.fromJson(jsonArray.optJSONObject(i));
            // Entries that are not objects reach fromJson as null and are dropped, so the list can
            // be shorter than the array.
            if (gateway != null) {
                list.add(gateway);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        Locale.getDefault();
        return name +
                " [" +
                ip +
                ']';
    }
}
