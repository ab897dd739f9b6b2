/*
 * Long-press handler that stops DPlayer playback and consumes the press when the connection's
 * current playback state is not the EMPTY_PLAYBACK_STATE object; otherwise it returns false and
 * the press is not consumed.
 */
package com.obtalin.fragments;

import android.view.View;

import app.alravex.dplayer.DPlayer;

import com.taldalio.dplayer.DMusicServiceConnection;

public final class MusicPlayingLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View v) {
        DPlayer player = DPlayer.getInstance();
        if (DMusicServiceConnection.EMPTY_PLAYBACK_STATE != player.connection.playbackState.getValue()) {
            DPlayer.getInstance().stopPlayback();
            return true;
        }
        return false;
    }
}
