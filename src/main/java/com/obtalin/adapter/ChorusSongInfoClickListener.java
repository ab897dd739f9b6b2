/*
 * Builds a SongInfoActivity intent for one song with the chorus flag set and passes on the host's
 * "isFromKtv" extra. The intent is started from the top activity that ActivityManager reports.
 */
package com.obtalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obtalin.activity.SongInfoActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.SongSummary;

/**
 * Opens song info in chorus mode for one song in a chorus recommendation list.
 */
public final class ChorusSongInfoClickListener implements View.OnClickListener {
    public final ChorusRecomAdapter adapter;
    public final SongSummary song;

    public ChorusSongInfoClickListener(ChorusRecomAdapter adapter, SongSummary song) {
        this.adapter = adapter;
        this.song = song;
    }

    @Override
    public final void onClick(View view) {
        // The top activity starts the screen, so a missing adapter.activity only drops the KTV
        // flag and does not stop the launch.
        Context context = ActivityManager.getInstance().getTopActivity();
        Intent intent = new Intent(context, SongInfoActivity.class);
        // The song id is narrowed to int for the extra, so ids beyond int range would wrap.
        intent.putExtra("songId", (int)this.song.songId);
        // Always true here; this listener is only for chorus entries.
        intent.putExtra("isChorus", true);
        Activity activity = this.adapter.activity;
        // The KTV flag is copied from the host's launch intent; without a host it is omitted.
        if (activity != null) {
            intent.putExtra("isFromKtv", activity.getIntent().getBooleanExtra("isFromKtv", false));
        }

        context.startActivity(intent);
    }
}
