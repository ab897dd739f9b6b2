/*
 * Opens the song info screen with the queue entry's duration and singing flag when its song text
 * is tapped.
 */
package com.obtalin.ktv.adapter;

import android.view.View;

import com.obtalin.ktv.beans.SingQueueInfo;
import com.obtalin.util.IntentHelper;

public final class SongClickListener implements View.OnClickListener {

    public final SingQueueInfo info;

    public SongClickListener(SingQueueInfo queueInfo) {
        info = queueInfo;
    }

    @Override
    public void onClick(View v) {
        IntentHelper.startSongInfoActivityFromKtv(info.duration, info.isSinging);
    }
}
