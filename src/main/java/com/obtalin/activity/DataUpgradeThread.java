/*
 * Replaces the parent's run: copies the old folder only when the splash says scoped storage needs
 * it, then clears CONFIG_CACHE_DIR_UPGRADE and posts 100.
 */
package com.obtalin.activity;

import com.obtalin.Configure;

/**
 * First launch of this version: moves the old shared-storage data when the device needs it, marks
 * the upgrade done and continues the launch.
 */
public final class DataUpgradeThread extends CacheDirUpgradeThread {

    public DataUpgradeThread(SplashActivity activity) {
        super(activity);
    }

    @Override
    public final void run() {
        if (activity.needsScopedStorageUpgrade()) {
            copyLegacyDir();
        }
        Configure configure = Configure.getInstance();
        configure.prefs.putBoolean("CONFIG_CACHE_DIR_UPGRADE", false);
        configure.prefs.apply();
        // Posted even when nothing was copied, so the launch always goes on.
        SplashActivity.postToHandler(activity, 100);
    }
}
