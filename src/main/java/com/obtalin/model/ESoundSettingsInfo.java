/*
 * Holds one sound setting: tone, twelve filter flags, scale and speed, plus durationMs and title
 * inherited from AudioSettingInfo. createDefault builds a starting instance, toJson and fromJson
 * convert to and from JSON with matching keys, and toString prints toJson's output.
 */
package com.obtalin.model;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

public class ESoundSettingsInfo extends AudioSettingInfo {
    public int tone;
    public boolean[] filters;
    public int scale;
    public int speed;

    /**
     * Twelve entries, the same count as the filters array that fromJson allocates.
     */
    public final static String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    public static ESoundSettingsInfo createDefault() {
        ESoundSettingsInfo info = new ESoundSettingsInfo();
        info.tone = 0;
        // True at indices 0, 2, 4, 5, 7, 9 and 11, and false elsewhere.
        info.filters = new boolean[]{true, false, true, false, true, true,
                false, true, false, true, false, true};
        info.scale = 1;
        info.speed = 0;
        return info;
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            // durationMs goes under the key "id" and title under "text", and fromJson reads the
            // same keys back.
            json.put("id", durationMs);
            json.put("text", title);
            json.put("tone", tone);
            JSONArray filtersArray = new JSONArray();
            for (boolean filter : filters) {
                filtersArray.put(filter);
            }
            json.put("filters", filtersArray);
            json.put("scale", scale);
            json.put("speed", speed);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from a null filters array, gives null, which toString
            // turns into an empty string.
            return null;
        }
    }

    public static ESoundSettingsInfo fromJson(JSONObject json) {
        try {
            ESoundSettingsInfo info = new ESoundSettingsInfo();
            info.durationMs = json.getLong("id");
            info.title = json.getString("text");
            info.tone = json.getInt("tone");
            JSONArray filtersArray = json.getJSONArray("filters");
            int count = filtersArray.length();
            // Twelve slots regardless of input: a shorter JSON array leaves the rest false, and a
            // longer one throws, which the catch turns into null.
            info.filters = new boolean[12];
            for (int i = 0; i < count; ++i) {
                info.filters[i] = filtersArray.optBoolean(i);
            }
            info.scale = json.getInt("scale");
            info.speed = json.getInt("speed");
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        JSONObject json = toJson();
        if (json == null) {
            return "";
        }
        return json.toString();
    }
}
