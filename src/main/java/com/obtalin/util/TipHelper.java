/*
 * Shows short messages as toasts from any thread. Every text or string-resource entry point ends
 * in showText, which drops null or empty text and posts a ToastRunnable with gravity 0 to the
 * app's main handler. The show, showTip and showToast methods are aliases with the same result.
 */
package com.obtalin.util;

import android.content.Context;
import android.widget.Toast;

import com.obtalin.AppApplication;

import app.ui.ToastRunnable;

//提示：同一时间只显示一个Toast
public class TipHelper {
    public static Toast toast;

    /**
     * Only builds the toast; nothing here shows it.
     */
    public static Toast makeToast(Context context, int duration, CharSequence text) {
        return Toast.makeText(context, text, duration);
    }

    public static void showText(String text, int duration) {
        if (text == null || text.length() == 0) {
            return;
        }
        AppApplication.getMainHandler().post(new ToastRunnable(text, duration, 0));
    }

    public static void showStringRes(int resId, int duration) {
        // The resource is resolved only when the app can supply a context; with none, the call is
        // dropped without a message.
        Context context = AppApplication.getAvalibleContext();
        if (context != null) {
            showText(context.getString(resId), duration);
        }
    }

    public static void show(int resId, int duration) {
        showStringRes(resId, duration);
    }

    public static void showTip(int resId, int duration) {
        showStringRes(resId, duration);
    }

    public static void showToast(int resId, int duration) {
        showStringRes(resId, duration);
    }

    public static void showToast(String text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showToastText(String text, int duration) {
        showText(text, duration);
    }
}
