/*
 * toString builds fixed JSON with audioSource and recordDeviceId of 0. org.json drops a key put
 * with null, so the name and address keys never appear.
 */
package com.obtalin.model;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class AudioSourceConfig {

    @NonNull
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("audioSource", 0);
            json.put("recordDeviceId", 0);
            json.put("recordDeviceName", null);
            json.put("recordDeviceAddress", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
