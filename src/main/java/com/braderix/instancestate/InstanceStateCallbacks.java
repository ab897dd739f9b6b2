/*
 * Lifecycle hook that frees per-activity saved state. The manager's activityUuids maps a live
 * activity to the uuid its state is stored under. When an activity is destroyed for good, its map
 * entry and its stored state are both removed. Every other callback is empty.
 */
package com.braderix.instancestate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Drops the stored state of an activity that finishes for good. Saving and restoring is done by
 * BaseActivity through the manager.
 */
public final class InstanceStateCallbacks implements Application.ActivityLifecycleCallbacks {

    public final InstanceStateManager manager;

    public InstanceStateCallbacks(InstanceStateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A destroy caused by a configuration change is not finishing, so that state stays for the
        // recreated instance to restore.
        if (activity.isFinishing()) {
            // remove clears the map entry, so the map no longer holds the destroyed activity, and
            // returns its uuid in the same step. A null result means no state was kept for it.
            String uuid = manager.activityUuids.remove(activity);
            if (uuid != null) {
                manager.removeState(uuid);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
