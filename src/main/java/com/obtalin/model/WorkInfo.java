/*
 * Wraps a song summary together with local record, file and upload state; the JSON path fills only
 * summary and leaves the other fields at their defaults. Two instances are equal when their
 * summaries share songId and mp3Path.
 */
package com.obtalin.model;

import com.obtalin.template.IJsonToObject;
import com.obtalin.template.ISongSummary;

import org.json.JSONObject;

public class WorkInfo implements IJsonToObject, ISongSummary {
	public SingRecordData recordData;
	public SongSummary  summary;
	public String       filePath;
	public int          type = 0;
	public int          state = 3;
	public int          progress;
	public boolean      isUploaded;
	public WorkInfo() {}
	public WorkInfo(JSONObject jobj) {
		toObject(jobj);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof WorkInfo) {
			WorkInfo w = (WorkInfo)o;
			return summary.songId == w.summary.songId && summary.mp3Path.equals(w.summary.mp3Path);
		}
		return false;
	}
	@Override
	public void toObject(JSONObject jobj) {
		summary = new SongSummary(jobj);
	}
}
