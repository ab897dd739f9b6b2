/*
 * Two toast shortcuts: a string resource shown briefly through TipHelper, or a resource posted to
 * the main handler at a chosen gravity.
 */
package com.obtalin.util;

import android.content.Context;
import android.widget.Toast;

import com.obtalin.AppApplication;

import app.ui.ToastRunnable;

public class ToastUtils {
    public static void showToast(int resId) {
        TipHelper.showStringRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showToastAtGravity(int resId, int gravity) {
        // The context is used directly, so the app must have one available when this is called.
        Context context = AppApplication.getAvalibleContext();
        AppApplication.getMainHandler().post(new ToastRunnable(context.getString(resId), Toast.LENGTH_SHORT, gravity));
    }
}
