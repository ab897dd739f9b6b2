/*
 * Runnable that opens the lyric market for the SongInfo under "info" with both flags true.
 * ChorusSingAction passes false as the second flag.
 */
package com.obtalin.fragments;

import android.os.Bundle;

import com.obtalin.model.SongInfo;
import com.obtalin.util.IntentHelper;

public final class ChorusMvSingAction implements Runnable {
    public final Bundle args;

    public ChorusMvSingAction(Bundle args) {
        this.args = args;
    }

    @Override
    public final void run() {
        SongInfo info = args.getParcelable("info");
        IntentHelper.startLyricMarketActivity(info, true, true);
    }
}
