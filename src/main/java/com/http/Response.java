/*
 * Wraps a JSON reply, built from a JSONObject or raw text, and exposes its "code", its "message",
 * its "data" object, and arrays or typed lists at dotted paths. The code is -1 when the input is
 * null, empty or unparsable, or has no numeric code; 0 and 200 count as success. Response.of
 * converts any result into this type.
 */
package com.http;

import android.text.TextUtils;

import com.utils.GsonTools;
import com.utils.JSONUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Response {
	public JSONObject json;
	public String rawJson;

	public final int code;

	public Response(JSONObject json) {
		int parsedCode = -1;
		if (json != null) {
			try {
				this.json = json;
				parsedCode = json.optInt("code", -1);
			} catch (Exception e) {
				parsedCode = -1;
			}
		}
		code = parsedCode;
	}

	public Response(String jsonString) {
		this.rawJson = jsonString;
		int parsedCode = -1;
		// rawJson keeps the original text even when parsing fails, so getRawString returns it
		// unchanged.
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				this.json = new JSONObject(jsonString);
				parsedCode = json.optInt("code", -1);
			} catch (Exception e) {
				parsedCode = -1;
			}
		}
		code = parsedCode;
	}

	public final Boolean isSuccess() {
		return code == 0 || code == 200;
	}

	public final JSONObject getData() {
		if (this.json != null && !TextUtils.isEmpty("data")) {
			try {
				JSONObject ret = null;
				if (this.json.has("data")) {
					// getJSONObject throws if "data" is not an object, and the catch turns that
					// into null.
					ret = this.json.getJSONObject("data");
				}
				if ("null".equals(ret)) {
					ret = null;
				}
				return ret;
			} catch (Exception e) {
			}
		}
		return null;
	}


	public final <T> List<T> getList(Class<T> cls, String sKey) {
		List<T> ms = null;
		if (this.json != null) {
			String data = JSONUtil.getStringByPath(sKey, this.json);
			Type type = new ParameterizedListType(cls);
			// JSONUtil resolves the value at the path, and the list type lets Gson build an
			// ArrayList of cls.
			ms = GsonTools.gson.fromJson(data, type);
		}
		return ms;
	}

	public final JSONArray getArray(String sKey) {
		if (this.json != null && !TextUtils.isEmpty(sKey)) {
			try {
				JSONArray ret = null;
				// Every dot-separated segment except the last must be an object: "a.b" reads
				// json.a as an object and a.b as an array, and returns null if any segment is
				// missing.
				if (sKey.contains(".")) {
					String pl[] = sKey.split("\\.");
					JSONObject sprite = this.json;
					for (int i = 0; i < pl.length; i++) {
						String spriteName = pl[i];
						boolean exist = sprite.has(spriteName);
						if (!exist)
							return null;
						if (i == pl.length - 1) {
							ret = sprite.getJSONArray(spriteName);
						} else {
							sprite = sprite.getJSONObject(spriteName);
						}
					}
				} else {
					if (this.json.has(sKey)) {
						ret = this.json.getJSONArray(sKey);
					}
				}

				if ("null".equals(ret)) {
					ret = null;
				}

				// An absent top-level key yields an empty array, but a missing segment in a dotted
				// path returns null, as does a value of the wrong type.
				if (ret == null) {
					ret = new JSONArray();
				}
				return ret;
			} catch (Exception e) {
			}
		}
		return null;
	}

	public final String getMessage() {
		String message = null;
		if (this.json != null) {
			message = this.json.optString("message");
		}
		return message;
	}

	public static Response of(Object o) {
		if (o instanceof Response) {
			return (Response) o;
		} else if (o instanceof JSONObject) {
			return new Response((JSONObject) o);
		} else if (o == null) {
			return new Response("");
		} else {
			// Any other object is parsed from its toString() text.
			return new Response(o.toString());
		}
	}

	public final String getRawString() {
		// Built lazily from json when the object was constructed from a JSONObject.
		if (rawJson == null) {
			if (json != null) {
				rawJson = json.toString();
			}
		}
		return rawJson;
	}
}
