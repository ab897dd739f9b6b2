/*
 * Reverb preset setting that extends AudioSettingInfo, reusing its durationMs field as the preset
 * id. fromJson reads the id, text and a comma-separated options string. Options that are missing
 * or the wrong length fall back to a copy of Reverber's default preset. toJson writes the same
 * three keys back, and getPresetType maps the id to another number.
 */
package com.obtalin.model;

import com.obtalin.audio.Reverber;
import com.obtalin.util.Util;

import org.json.JSONObject;

public class ReverberSettingInfo extends AudioSettingInfo {
    public float[] options;

    /**
     * A missing or non-numeric "id" makes getLong throw, so the method returns null.
     */
    public static ReverberSettingInfo fromJson(JSONObject jsonObject) {
        try {
            ReverberSettingInfo r = new ReverberSettingInfo();
            r.durationMs = jsonObject.getLong("id");
            r.title = jsonObject.optString("text");
            String options = jsonObject.optString("options");
            r.options = Util.parseFloatArray(options);
            // Options that fail to parse or have the wrong length are replaced, so the result
            // always has the default length. arraycopy copies the values, so later edits to
            // options leave the shared default array unchanged.
            if (r.options == null || r.options.length != Reverber.Custom1PresetOption_DEFAULT.length) {
                r.options = new float[Reverber.Custom1PresetOption_DEFAULT.length];
                System.arraycopy(Reverber.Custom1PresetOption_DEFAULT, 0, r.options, 0,
                        r.options.length);
            }
            return r;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Traced mapping: durationMs 1 gives 3, 2 gives 2, 3 gives 0, 4 gives 1, and any other value,
     * including 0, gives 4.
     */
    public int getPresetType() {
        // 1:明亮 2:剧院 3:华丽的更衣室 4:空旷
        int type = 4;
        if (durationMs == 1) {
            type = 3;
        } else if (durationMs == 2) {
            type = 2;
        } else if (durationMs == 3) {
            type = 0;
        } else if (durationMs == 4) {
            type = 1;
        }
        return type;
    }

    /**
     * Options are joined with commas and no spaces, so {0.5f, 1.0f} becomes "0.5,1.0", and an
     * empty array becomes "". With null options, put removes the key, so "options" is left out.
     * Any exception makes the method return null.
     */
    public JSONObject toJson() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", durationMs);
            obj.put("text", title);
            String ss = null;
            if (options == null) {
                ss = null;
            } else if (options.length == 0) {
                ss = "";
            } else {
                // 7 characters per value is only a starting capacity; the builder grows as needed.
                StringBuilder sb = new StringBuilder(7 * options.length);
                sb.append(options[0]);
                final int len = options.length;
                for (int i = 1; i < len; i++) {

                    sb.append(",");
                    sb.append(options[i]);
                }
                ss = sb.toString();
            }
            obj.put("options", ss);
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }

        return obj;
    }
}
