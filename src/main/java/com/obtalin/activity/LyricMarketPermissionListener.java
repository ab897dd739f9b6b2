/*
 * Runs once the needed permission is granted. It saves the chosen lyric lines if the song is being
 * cut, decides whether the song is a video song, opens the singing recorder with that choice and
 * closes the lyric picker.
 */
package com.obtalin.activity;

import android.content.Intent;

import com.obtalin.manager.ActivityManager;
import com.obtalin.songlyric.LyricSentence;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.LyricUtils;
import com.obtalin.util.PermissionUtils;
import com.utils.FileUtils;
import com.utils.LogUtils;

import java.io.File;

public final class LyricMarketPermissionListener extends PermissionUtils.SimplePermissionListener {
    public final LyricMarketActivity activity;

    public LyricMarketPermissionListener(LyricMarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPermissionGranted(int code) {
        String TAG = "LyricMarketActivity";
        String cutPath = null;
        LyricMarketActivity activity = this.activity;
        // Cutting is assumed when the intent leaves the flag unset. When not cutting, cutPath
        // stays null.
        boolean isCut = activity.getIntent().getBooleanExtra("isCut", true);
        if (isCut) {
            cutPath = LyricUtils.getLyricCutPath(activity.songInfo.id);
            LogUtils.logDebug(TAG, "lyric market:" + LyricSentence.toJson(activity.lyricSentences).toString() + ",," + activity.songInfo.lyric);
            FileUtils.writeString(new File(cutPath), LyricSentence.toJson(activity.lyricSentences).toString());
        }
        boolean isMv = activity.getIntent().getBooleanExtra("isMv", false);
        // A media path ending in mp4 forces video mode even when the intent says otherwise. A song
        // at a.mp4 opens with mode 3; any other non-video song opens with mode 2.
        if (!isMv && activity.songInfo.music.endsWith("mp4")) {
            isMv = true;
        }
        // The intent takes the top activity as its context, not this listener's own activity.
        BaseActivity topActivity = ActivityManager.getInstance().getTopActivity();
        IntentHelper.startSingRecordActivity(new Intent(topActivity, SingSongActivity.class), activity.songInfo, isMv ? 3 : 2, isCut, cutPath, 0, 0);
        activity.finish();
    }
}
