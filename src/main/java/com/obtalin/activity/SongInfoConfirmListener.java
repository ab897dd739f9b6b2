/*
 * Confirms an edited song's info. It closes the success dialog, tells the music service to update
 * the matching queue item, posts event 1076 with the song, returns the song to the caller as the
 * "songInfo" extra with RESULT_OK, and finishes the screen.
 */
package com.obtalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.alravex.dplayer.DPlayer;

import com.taldalio.dplayer.DMusicServiceConnection;
import com.obtalin.event.ClientEvent;
import com.obtalin.model.SongSummary;

import de.greenrobot.event.EventBus;

public final class SongInfoConfirmListener implements View.OnClickListener {
    public final EditSongInfoActivity activity;

    public SongInfoConfirmListener(EditSongInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The dialog may be null if it was never shown, in which case this step is skipped.
        if (this.activity.successDialog != null) {
            this.activity.successDialog.dismiss();
        }
        DPlayer player = DPlayer.getInstance();
        String mediaId = String.valueOf(this.activity.songInfo.songId);
        SongSummary songInfo = this.activity.songInfo;
        DMusicServiceConnection connection = player.connection;
        Bundle bundle = new Bundle();
        bundle.putString("MEDIA_ID", mediaId);
        bundle.putParcelable("SongSummary", songInfo);
        // The queue item is matched by the song id as a string, and the new summary is sent as a
        // Parcelable under "SongSummary".
        connection.sendCommand("player_queue_item_update", bundle, null);
        // The event goes out before the screen finishes, so subscribers receive the edited song
        // while it is still the current screen.
        EventBus.getDefault().post(new ClientEvent(1076, this.activity.songInfo));
        Intent resultData = new Intent();
        resultData.putExtra("songInfo", this.activity.songInfo);
        // The caller reads the edited song from the "songInfo" extra.
        this.activity.setResult(Activity.RESULT_OK, resultData);
        this.activity.finish();
    }
}
