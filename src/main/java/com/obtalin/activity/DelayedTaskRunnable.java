/*
 * Carries one deferred action, chosen by type, and runs it later. Type 0 restores or starts a
 * login from the splash screen using stored account data. Type 1 completes an animation file
 * download. Any other value shows a warning text on a live-room fragment. The target and data
 * objects must match the type, or the casts fail.
 */
package com.obtalin.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.braderix.login.LoginWay;
import com.obtalin.controller.LoginController;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.AnimationFileManager;
import com.obtalin.manager.LoginManger;
import com.obtalin.model.gson.AccountInfo;
import com.utils.LogUtils;

public final class DelayedTaskRunnable implements Runnable {
    public final int type;
    /**
     * The receiver of the action: the splash activity, the animation file manager or the live
     * fragment, matching type.
     */
    public final Object target;
    /**
     * Stored account info for type 0, otherwise a string passed to the target.
     */
    public final Object data;

    public DelayedTaskRunnable(int type, Object target, Object data) {
        this.type = type;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                Activity activity = (SplashActivity)target;
                AccountInfo info = (AccountInfo)data;
                LogUtils.logPrint("SplashActivity", "Sp account:" + info.account);
                // An unknown login way skips both restore and login, and the splash screen simply
                // closes.
                LoginWay way = LoginWay.fromValue(info.loginWay);
                if (way != null) {
                    // A stored session is restored without logging in again
                    if (info.uid > 0 && !TextUtils.isEmpty(info.token)) {
                        LoginController.getInstance().restoreSession(way, info);
                        LoginManger.getInstance().setUid(info.uid);
                        ActivityManager.getInstance();
                        // A restored session goes straight to main, and the splash screen
                        // closes.
                        ActivityManager.goToMain();
                        activity.finish();
                        break;
                    }
                    // Without a usable uid and token, the stored way logs in again with this
                    // activity. The activity is closed right after.
                    way.login(activity, info, Boolean.TRUE);
                }
                activity.finish();
                break;
            }
            case 1:
                AnimationFileManager.finishDownload((AnimationFileManager)target, (String)data, true);
                break;
            default:
                ((KtvLiveFragment)target).showWarningDialog((String)data);
                break;
        }
    }
}
