/*
 * Runnable that opens the sing-record screen for the "info" SongInfo, passing 1 as the third
 * argument. The solo and MTV actions pass 0 and 8.
 */
package com.obtalin.fragments;

import android.content.Intent;
import android.os.Bundle;

import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.SingSongActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.SongInfo;
import com.obtalin.util.IntentHelper;

public final class MvSingAction implements Runnable {

    public final Bundle args;

    public MvSingAction(Bundle args) {
        this.args = args;
    }

    @Override
    public final void run() {
        SongInfo info = args.getParcelable("info");
        // Looked up when run, not when constructed, so the launch uses the activity that is
        // current at grant time.
        BaseActivity activity = ActivityManager.getInstance().getTopActivity();
        Intent intent = new Intent(activity, SingSongActivity.class);
        IntentHelper.startSingRecordActivity(intent, info, 1, false, null, 0, 0);
    }
}
