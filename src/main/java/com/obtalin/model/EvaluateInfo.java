/*
 * Fills a song summary, fan flag and start time from one JSON object. toObject reuses an existing
 * SongSummary instead of replacing it, so repeated calls update it in place.
 */
package com.obtalin.model;

import com.obtalin.template.IJsonToObject;

import org.json.JSONObject;

public class EvaluateInfo implements IJsonToObject {
	public SongSummary songSummary;
	public boolean isFan;
	public int startTime;

	public EvaluateInfo() {
	}

	@Override
	public void toObject(JSONObject json) {
		if (songSummary == null) {
            songSummary = new SongSummary(json);
        } else {
            songSummary.toObject(json);
        }
		isFan = json.optBoolean("isFan");
		startTime = json.optInt("startTime");
	}

	public EvaluateInfo(JSONObject json) {
		toObject(json);
	}
}
