/*
 * A list of WorkInfo entries parsed from a response whose "data" object holds a start value and a
 * "list" array.
 */
package com.obtalin.model;

import com.obtalin.template.IJsonToObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteList extends ArrayList<WorkInfo> implements IJsonToObject {

	public int start;

	public FavoriteList() {
	}

	@Override
	public void toObject(JSONObject json) {
		// Without a "data" object, data is null and the next line throws. Items are appended
		// without clearing, so a second call adds to the list.
		JSONObject data = json.optJSONObject("data");
		start = data.optInt("start");

		JSONArray array = data.optJSONArray("list");
		if (array != null) {
            int size = array.length();
            for (int i = 0; i < size; ++i) {
				JSONObject favItemJson = array.optJSONObject(i);
				WorkInfo workInfo = new WorkInfo(favItemJson);
				add(workInfo);
			}
		}
	}

	public FavoriteList(JSONObject json) {
		toObject(json);
	}
}
