/*
 * Runnable that opens the lyric market for the SongInfo under "info", passing true then false.
 * ChorusMvSingAction passes true for both.
 */
package com.obtalin.fragments;

import android.os.Bundle;

import com.obtalin.model.SongInfo;
import com.obtalin.util.IntentHelper;

public final class ChorusSingAction implements Runnable {
    public final Bundle args;

    public ChorusSingAction(Bundle args) {
        this.args = args;
    }

    @Override
    public final void run() {
        SongInfo info = args.getParcelable("info");
        IntentHelper.startLyricMarketActivity(info, true, false);
    }
}
