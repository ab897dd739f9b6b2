/*
 * Opens a feedback web page for the song being edited, passing its music id as the melodyId query
 * parameter.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.R;
import com.obtalin.model.SingRecordData;
import com.obtalin.util.IntentHelper;

import java.util.Locale;

public final class SongFeedBackClickListener implements View.OnClickListener {
    public final SongEditActivity activity;

    public SongFeedBackClickListener(SongEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SongEditActivity activity = this.activity;
        SingRecordData recordData = activity.recordData;
        // When there is no record data or the music id is 0 or less, the click does nothing; a
        // music id of 57 opens the page with melodyId=57.
        if (recordData != null && recordData.musicID > 0) {
            IntentHelper.openWebView(activity.getString(R.string.song_feed_back), String.format(Locale.getDefault(), "https://songapp.example/app/feedBack?melodyId=%d", new Object[]{Integer.valueOf(activity.recordData.musicID)}));
        }
    }
}
