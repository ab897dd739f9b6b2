/*
 * Opens WorkActivity for a tapped chorus entry, starting playback first when needed. It checks
 * network permission against the top activity and reads the row's SongSummary. If DPlayer is
 * already on that song, it just opens the screen with FromType 14. Otherwise it queues the
 * summaries from the adapter's chorusList, starts at the tapped song, and passes it as the info
 * extra.
 */
package com.obtalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.alravex.dplayer.DPlayer;

import com.obtalin.activity.WorkActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.ChorusInfo;
import com.obtalin.model.SongSummary;
import com.obtalin.util.NetWorkUtil;

import java.util.ArrayList;

public final class MyChorusClickListener implements View.OnClickListener {
    public final MyChorusAdapter adapter;
    public final int position;

    public MyChorusClickListener(MyChorusAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ArrayList chorusList = this.adapter.chorusList;
        Context context = this.adapter.activity;
        if (!NetWorkUtil.checkNetworkAllowed(ActivityManager.getInstance().getTopActivity())) {
            return;
        } else {
            SongSummary summary = ((ChorusInfo)chorusList.get(this.position)).summary;
            // An entry without a summary has nothing to play or show, so the click is ignored.
            if (summary == null) {
                return;
            }
            Intent intent = new Intent(context, WorkActivity.class);
            intent.putExtra("FromType", 14);
            if (DPlayer.getInstance().isCurrentSong(summary.songId)) {
                context.startActivity(intent);
            } else {
                ArrayList<SongSummary> queue = new ArrayList<>();
                int i = 0;

                // Entries whose summary is null are skipped, so the queue can be shorter than
                // chorusList. For example, three rows with the middle summary missing give a
                // two-song queue, still started at the tapped song.
                for(int size = chorusList.size(); i < size; ++i) {
                    Object item = chorusList.get(i);
                    SongSummary itemSummary = ((ChorusInfo)item).summary;
                    if (itemSummary != null) {
                        queue.add(itemSummary);
                    }
                }

                DPlayer.getInstance().playQueue(queue, summary);
                intent.putExtra("info", summary);
                context.startActivity(intent);
            }
        }
    }
}
