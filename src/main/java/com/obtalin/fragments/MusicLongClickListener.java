/*
 * Long-press handler that stops playback when the player's current metadata is not the
 * EMPTY_METADATA instance, consuming the press; otherwise it returns false so the press passes on.
 */
package com.obtalin.fragments;

import android.view.View;

import app.alravex.dplayer.DPlayer;

import com.taldalio.dplayer.DMusicServiceConnection;

public final class MusicLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View v) {
        DPlayer player = DPlayer.getInstance();
        if (DMusicServiceConnection.EMPTY_METADATA != player.connection.metadata.getValue()) {
            DPlayer.getInstance().stopPlayback();
            return true;
        }

        return false;
    }
}
