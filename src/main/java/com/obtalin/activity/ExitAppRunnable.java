/*
 * Sends the user to the main screen through the activity manager when run.
 */
package com.obtalin.activity;

import com.obtalin.manager.ActivityManager;

public final class ExitAppRunnable implements Runnable {

    @Override
    public final void run() {
        ActivityManager.getInstance();
        ActivityManager.goToMain();
    }
}
