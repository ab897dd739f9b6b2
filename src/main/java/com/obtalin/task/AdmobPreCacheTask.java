/*
 * Asks the server for the ad cache list with a POST and, when the reply arrives, passes every
 * non-empty unit id from list entries whose type is 2 to the shared RewardVideoAdManager for
 * reward video preloading.
 */
package com.obtalin.task;

import android.text.TextUtils;

import app.alravex.admob.RewardVideoAdManager;

import com.obtalin.url.URLParam;
import com.task.HttpJsonTask;
import com.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdmobPreCacheTask extends HttpJsonTask implements
		HttpJsonTask.HttpResponseHandler {

	public AdmobPreCacheTask() {
		// The query names the admob.getCacheAdList call; registering itself as the response
		// handler routes the reply to onResponse below.
		String param = new URLParam("admob.getCacheAdList").buildEncodedQuery(true);
		method = "POST";
		params = param;
		setResponseHandler(this);
	}

	@Override
	public void onResponse(int flags, int response, JSONObject json) {
		// Each level (reply, list, element, unitIds) is null-checked, so a missing or malformed
		// piece is skipped silently and nothing is queued for it.
		if (json != null) {
			JSONArray list = json.optJSONArray("list");
			if (list != null) {
				JSONObject element;
				int listCount = list.length();
				for (int listIndex = 0; listIndex < listCount; ++listIndex) {
					element = list.optJSONObject(listIndex);
					if (element != null) {
						if (2 == element.optInt("type")) {
							JSONArray unitIds = element.optJSONArray("unitIds");
							if (unitIds != null) {
								String unitId;
								int unitCount = unitIds.length();
								for (int unitIndex = 0; unitIndex < unitCount; ++unitIndex) {
									unitId = unitIds.optString(unitIndex);
									// optString gives an empty string for a missing or null slot,
									// which this check skips; duplicate ids are passed on as they
									// come.
									if (!TextUtils.isEmpty(unitId)) {
										LogUtils.logPrint("AdmobPreCacheTask", "preload admob reward video ad unitId=" + unitId);
										RewardVideoAdManager.getInstance().addRewardAd(unitId);
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
