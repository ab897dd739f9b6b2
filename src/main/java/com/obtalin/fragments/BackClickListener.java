/*
 * Click handler that finishes whichever activity the shared ActivityManager reports on top, and
 * does nothing when none is tracked.
 */
package com.obtalin.fragments;

import android.app.Activity;
import android.view.View;

import com.obtalin.manager.ActivityManager;

public final class BackClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        Activity bgActivity = ActivityManager.getInstance().getTopActivity();
        if (bgActivity != null) {
            bgActivity.finish();
        }
    }
}
