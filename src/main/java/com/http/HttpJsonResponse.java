/*
 * Wraps a parsed JSON reply and reads its numeric "code", which defaults to -1 when the JSON is
 * null or unparsable or has no such field; isSuccess accepts 0 or 200.
 */
package com.http;

import android.text.TextUtils;

import com.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonResponse {
	public final JSONObject json;
	public Object data;
	public int code = -1; //0或200为成功

	public HttpJsonResponse(JSONObject json) {
		this.json = json;
		if (json != null) {
			code = json.optInt("code", -1);
			json.optString("message");
		}
	}

	public HttpJsonResponse(String jsonString) {
		this(parseJson(jsonString));
	}

	/**
	 * Empty or malformed text yields null, which the other constructor treats as code -1.
	 */
	private static JSONObject parseJson(String jsonString) {
		JSONObject jsonObject = null;
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				jsonObject = new JSONObject(jsonString);
			} catch (Exception e) {
				LogUtils.logError("HttpJsonResponse", e);
			}
		}
		return jsonObject;
	}

	public final boolean isSuccess() {
		return code == 0 || code == 200;
	}
}
