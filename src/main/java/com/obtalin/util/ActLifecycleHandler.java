/*
 * Keeps four static counters for the started, resumed, paused and stopped callbacks. The counters
 * only ever increase and are compared in pairs. The app counts as visible when there have been
 * more starts than stops, and as in the foreground when there have been more resumes than pauses.
 * Each resume that leaves the app in the foreground posts a new PendingTaskRunner to the main
 * thread.
 */
package com.obtalin.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.ui.PendingTaskRunner;
import com.obtalin.AppApplication;
import com.utils.LogUtils;

import java.util.Stack;

//Counts activity lifecycle events to tell whether the application is visible or in foreground
public class ActLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    public static final Stack<Runnable> pendingRunnables = new Stack<>();

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * The counters are static, so every registered instance shares the same counts.
     */
    public static int startedCount;
    @Override
    public final void onActivityStarted(Activity activity) {
        startedCount++;
        LogUtils.logWarn("ActLifecycleHandler", "application is visible: "+(startedCount>stoppedCount));
    }

    public static int resumedCount;
    @Override
    public final void onActivityResumed(Activity activity) {
        resumedCount++;
        LogUtils.logWarn("ActLifecycleHandler", "application is in foreground: "+(resumedCount>pausedCount));
        // Example: A is resumed (resumed 1), A is paused (paused 1), then B is resumed (resumed
        // 2). Since 2 > 1, the runner is posted.
        if (resumedCount>pausedCount)
            AppApplication.runOnMainThread(new PendingTaskRunner());
    }

    public static int pausedCount;
    @Override
    public final void onActivityPaused(Activity activity) {
        pausedCount++;
        LogUtils.logWarn("ActLifecycleHandler", "application is in foreground: "+(resumedCount>pausedCount));
    }

    public static int stoppedCount;
    @Override
    public final void onActivityStopped(Activity activity) {
        stoppedCount++;
        LogUtils.logWarn("ActLifecycleHandler", "application is visible: "+(startedCount>stoppedCount));
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

}
