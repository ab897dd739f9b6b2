/*
 * Parses an event's song-rating reply into a list of EvaluateInfo plus one sharing flag.
 */
package com.obtalin.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The songs of an event issue to be rated (event.getSongList): data.list, and whether a song may
 * be shared before it has been listened to.
 */
public class EvaluateList extends ArrayList<EvaluateInfo> {
    public boolean canShareBeforeListen;

    public EvaluateList(JSONObject data) {
        // A null reply leaves an empty list with canShareBeforeListen false.
        if (data == null) {
            return;
        }
        canShareBeforeListen = data.optBoolean("canShareBeforeListen");
        JSONArray array = data.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (item != null) {
                    add(new EvaluateInfo(item));
                }
            }
        }
    }
}
