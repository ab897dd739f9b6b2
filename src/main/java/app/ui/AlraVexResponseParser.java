/*
 * Unwraps a server JSON reply in an RxJava map step: code 0 returns the object under data, and any
 * other outcome is thrown. A missing or non-numeric code falls back to Integer.MAX_VALUE and
 * becomes an UnknownException. Any other nonzero code becomes an AlraVexServerError carrying the
 * reply's message, or the server_error text when that message is blank.
 */
package app.ui;

import android.text.TextUtils;

import app.alravex.utils.Exceptions;

import com.obtalin.R;
import com.obtalin.util.ResUtils;

import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlraVexResponseParser implements Function<JSONObject, JSONObject> {
    @Override
    public JSONObject apply(JSONObject json) throws Exception {
        int code = json.optInt("code", Integer.MAX_VALUE);
        if (code == 0) {
            // 当前是一个JSONObject
            String[] keys = "data".split("\\.");
            JSONObject currentJson = json;
            int lastIndex = keys.length - 1;
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                if (i == lastIndex) {
                    return currentJson.getJSONObject(key);
                } else {
                    currentJson = currentJson.getJSONObject(key);
                }
            }
            throw new JSONException("getJSONObject: none in " + json.toString() + " by path:" + "data");
        } else {
            Exception error;
            // A reply whose code really is Integer.MAX_VALUE is treated like a missing code.
            if (code != Integer.MAX_VALUE) {
                String msg = json.optString("message", "");
                if (TextUtils.isEmpty(msg)) {
                    msg = ResUtils.getString(R.string.server_error);
                }
                error = new Exceptions.AlraVexServerError(code, msg);
            } else {
                error = new Exceptions.UnknownException(ResUtils.getString(R.string.unknown_error));
            }
            throw error;
        }
    }
}
