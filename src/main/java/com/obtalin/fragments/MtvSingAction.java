/*
 * Runnable that opens the sing-record screen for the "info" SongInfo, passing 8 as the third
 * argument. AloneSingAction and MvSingAction make the same call with 0 and 1.
 */
package com.obtalin.fragments;

import android.content.Intent;
import android.os.Bundle;

import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.SingSongActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.SongInfo;
import com.obtalin.util.IntentHelper;

public final class MtvSingAction implements Runnable {

    public final Bundle args;

    public MtvSingAction(Bundle args) {
        this.args = args;
    }

    @Override
    public final void run() {
        SongInfo info = args.getParcelable("info");
        // The launching activity is taken from ActivityManager when the action runs, not when it
        // is built.
        BaseActivity activity = ActivityManager.getInstance().getTopActivity();
        Intent intent = new Intent(activity, SingSongActivity.class);
        IntentHelper.startSingRecordActivity(intent, info, 8, false, null, 0, 0);
    }
}
