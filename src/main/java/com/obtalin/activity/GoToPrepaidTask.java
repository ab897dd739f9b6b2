/*
 * Runnable that opens the recharge screen from whichever activity is on top; if no activity is
 * tracked, nothing happens.
 */
package com.obtalin.activity;

import android.content.Intent;

import com.obtalin.manager.ActivityManager;

public final class GoToPrepaidTask implements Runnable {

    @Override
    public void run() {

        BaseActivity activity = ActivityManager.getInstance().getTopActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, RechargeActivity.class);
            ActivityManager.startCurrentActivity(intent);
        }
    }
}
