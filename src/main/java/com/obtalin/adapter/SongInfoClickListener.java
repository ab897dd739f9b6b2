/*
 * Opens the song info screen when a chorus feed's join button is tapped. It copies the feed into a
 * new SongInfo and refreshes that song's download state against a fresh DownloadInfo. It then
 * starts SongInfoActivity from the top activity, passing only the song id and a chorus flag of
 * true.
 */
package com.obtalin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obtalin.activity.SongInfoActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.DownloadInfo;
import com.obtalin.model.FeedInfo;
import com.obtalin.model.SongInfo;

public final class SongInfoClickListener implements View.OnClickListener {
    public final FeedInfo feed;

    public SongInfoClickListener(FeedInfo feed) {
        this.feed = feed;
    }

    @Override
    public final void onClick(View v) {
        SongInfo song = new SongInfo(0);
        song.downloadFromType = 0;
        song.id = feed.feedId;
        song.name = feed.name;
        song.size = feed.size;
        song.singCount = String.valueOf(feed.listenCount);
        song.original = feed.url;
        song.lyric = feed.lyric;
        song.mel = feed.mel;
        song.icon = feed.photo;
        song.chorusInfo = feed.chorusInfo;
        song.artist = feed.nickname;

        song.chorus = feed.chorus;

        song.downloadInfo = new DownloadInfo();
        song.refreshDownloadState();

        // The listener holds no context, so the activity manager supplies the top activity to
        // start from.
        Activity activity = ActivityManager.getInstance().getTopActivity();
        Intent intent = new Intent(activity, SongInfoActivity.class);
        intent.putExtra("songId", song.id);
        intent.putExtra("isChorus", true);
        activity.startActivity(intent);
    }
}
