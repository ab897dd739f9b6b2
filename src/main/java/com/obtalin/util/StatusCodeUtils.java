/*
 * Turns server status codes into user-facing messages and shows them as long toasts. The text is
 * found by reflection as the string resource named "server_error_" plus the code. When that fails,
 * code -2 maps to exception_tip, and other codes map to the response's own message or to the
 * unknown-error string. The code is then appended in parentheses. application must be assigned
 * before any method runs, since every string lookup goes through it.
 */
package com.obtalin.util;

import android.app.Application;
import android.text.TextUtils;
import android.widget.Toast;

import com.http.Response;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.family.net.utils.ErrorInfo;
import com.utils.LogUtils;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class StatusCodeUtils {
	public static Application application;

	public static String getMessage(Response response) {
		LogUtils.logPrint("StatusCodeUtils", String.format("getMessageByResponse StatusCode : %d,message:%s", response.code, response.getMessage() == null ? "" : response.getMessage()));
		int code = response.code;
		String msg;

		try {
			// Code 401 looks for a field named server_error_401. A negative code gives a name with
			// a minus sign, which no Java field can have, so negative codes always reach the
			// fallback.
			Field field = R.string.class.getDeclaredField("server_error_" + code);
			int resId = field.getInt(null);
			msg = application.getString(resId);
		} catch (Exception e1) {
			e1.printStackTrace();
			if (code == -2) {
				msg = application.getString(R.string.exception_tip);
			} else {
				msg = response.getMessage();
				if (TextUtils.isEmpty(msg))
					msg = application.getString(R.string.server_error_unknow_error);//"未知错误";
			}
		}
		// For example, an unmatched 500 with no server message becomes the unknown-error text
		// followed by "(500)".
		return msg + "(" + code + ")";
	}

	public static void showError(int code, String message)
	{
		// The code and message are wrapped in a JSONObject so they can go through the same
		// Response path as a server reply; a failed put is only printed.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code",code);
			jsonObject.put("message",message);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		Response response = new Response(jsonObject);
		String msg = getMessage(response);
		if (msg.length() > 0) {
			TipHelper.showText(msg, Toast.LENGTH_LONG);
		}
	}
	public static void showResponseError(Response response) {
		String msg = getMessage(response);
		if (msg.length() > 0) {
			TipHelper.showText(msg, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Both adapters pass their code and message to showError, so they get the same lookup and
	 * fallback rules.
	 */
	public static void showVolleyError(ResponseError error) {
		showError(error.code,error.message);
	}

	public static void showErrorInfo(ErrorInfo error) {
		showError(error.code,error.message);
	}

	/**
	 * Unlike getMessage, this has no server message to fall back on, so any unmatched code other
	 * than -2 shows the unknown-error text.
	 */
	public static void showStatusCode(int statusCode) {
		String msg;
		LogUtils.logPrint("StatusCodeUtils", String.format("StatusCode : %d", statusCode));
		try {
			Field field = R.string.class.getDeclaredField("server_error_" + statusCode);
			int resId = field.getInt(null);
			msg = application.getString(resId);
		} catch (Exception e1) {
			e1.printStackTrace();
			if (statusCode == -2)
				msg = application.getString(R.string.exception_tip);
			else
				msg = application.getString(R.string.server_error_unknow_error);//"未知错误";
		}
		msg = msg + "(" + statusCode + ")";
		if (msg.length() > 0) {
			TipHelper.showText(msg, Toast.LENGTH_LONG);
		}
	}
}
