/*
 * Counts started activities across the app to detect when it leaves or returns to the foreground.
 * On those changes it sends start or stop actions to AppService. The mode and the notification
 * permission are read once, in the constructor, so later changes take effect only in a new
 * instance. Nothing is sent while AppService is not running.
 */
package com.obtalin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.obtalin.ktv.KtvLiveActivity;
import com.obtalin.service.AppService;
import com.utils.LogUtils;

/**
 * Tracks whether the app is in front. When the last screen stops, the running AppService is asked
 * to show its foreground notification (mode 1: always, mode 2: only from a KTV room, 0: never);
 * when a screen starts again the notification is dropped.
 */
public final class KeepAliveMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * The most recently constructed monitor; the constructor sets it.
     */
    public static KeepAliveMonitor instance;

    public int keepAliveMode;
    public boolean notificationGranted;
    /**
     * Activities that have started and not yet stopped; 0 means none is visible.
     */
    public int startedCount;

    public KeepAliveMonitor() {
        instance = this;
        Context context = AppApplication.getAvalibleContext();
        keepAliveMode = Configure.getInstance().mmkv.getInt("CONFIG_KEEP_ALIVE_MODE", 2);
        notificationGranted = NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Only the step from 0 to 1 sends the stop action. Moving between screens sends nothing,
        // because the next screen starts before the previous one stops.
        if (startedCount == 1) {
            sendAction("action.foreground.stop");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // The check uses the activity that stopped last. In mode 2, leaving the app from a
        // KtvLiveActivity starts the notification; leaving from any other screen does not.
        if (startedCount == 0 && notificationGranted
                && (keepAliveMode == 1 || (keepAliveMode == 2 && activity instanceof KtvLiveActivity))) {
            sendAction("action.foreground.start");
        }
    }

    public void sendAction(String action) {
        if (!AppService.isRunning) {
            return;
        }
        LogUtils.logPrint("KeepAliveMonitor", "send %s", action);
        Context context = AppApplication.getAvalibleContext();
        Intent intent = new Intent(context, AppService.class);
        intent.setAction(action);
        try {
            // The start action comes while the app goes to the background, where only a
            // foreground-service start is allowed.
            if ("action.foreground.start".equals(action)) {
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            // A refused service start is logged here instead of crashing the lifecycle callback.
            LogUtils.logErrorWithStack("KeepAliveMonitor", e, "sendAction error");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
