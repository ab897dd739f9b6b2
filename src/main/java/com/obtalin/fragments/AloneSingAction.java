/*
 * Runnable that, when run, opens the sing-record screen for the SongInfo stored under "info" in
 * the given bundle, passing 0 as the third argument.
 */
package com.obtalin.fragments;

import android.content.Intent;
import android.os.Bundle;

import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.SingSongActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.SongInfo;
import com.obtalin.util.IntentHelper;

public final class AloneSingAction implements Runnable {

    public final Bundle args;

    public AloneSingAction(Bundle args) {
        this.args = args;
    }

    @Override
    public final void run() {
        SongInfo info = args.getParcelable("info");
        // The launching activity is looked up at run time, not at construction, so it is whatever
        // activity is on top when permission is granted.
        BaseActivity activity = ActivityManager.getInstance().getTopActivity();
        Intent intent = new Intent(activity, SingSongActivity.class);
        IntentHelper.startSingRecordActivity(intent, info, 0, false, null, 0, 0);
    }
}
