/*
 * Long-press handler that pauses the shared DPlayer through its media transport controls and skips
 * the pause when none are available. It returns true, so the long press is consumed.
 */
package com.obtalin.fragments;

import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import app.alravex.dplayer.DPlayer;

public final class PausePlaybackLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View v) {
        DPlayer dPlayer = DPlayer.getInstance();
        MediaControllerCompat.TransportControls controls = dPlayer.connection.getTransportControls();
        if (controls != null)
            controls.pause();
        return true;
    }
}
