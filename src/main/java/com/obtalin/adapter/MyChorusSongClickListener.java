/*
 * Opens the song detail screen for a chorus row, passing the song id and an isChorus flag of true,
 * and starts it through ActivityManager.
 */
package com.obtalin.adapter;

import android.content.Intent;
import android.view.View;

import com.obtalin.activity.SongInfoActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.SongInfo;

public final class MyChorusSongClickListener implements View.OnClickListener {
    public final MyChorusAdapter adapter;
    public final SongInfo song;

    public MyChorusSongClickListener(MyChorusAdapter adapter, SongInfo song, int position) {
        this.adapter = adapter;
        this.song = song;
    }

    @Override
    public void onClick(View v) {
        // The adapter's activity serves only as the Intent's context.
        Intent intent = new Intent(adapter.activity, SongInfoActivity.class);
        intent.putExtra("songId", song.id);
        intent.putExtra("isChorus", true);
        ActivityManager.startCurrentActivity(intent);
    }
}
