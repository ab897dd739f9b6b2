/*
 * Parses the same JSON object twice, into a SongSummary and a SongInfo, and keeps both.
 */
package com.obtalin.model;

import com.obtalin.template.ISongSummary;

import org.json.JSONObject;

public class ChorusInfo implements ISongSummary {

    public final SongSummary summary;
    public final SongInfo song;

    public ChorusInfo(JSONObject json) {
        summary = new SongSummary(json);
        song = new SongInfo(json);
    }
}
