/*
 * Reflects each playback state change on an optional status view and an optional animator, and
 * shows a short toast when playback reports an error. release also stops the DPlayer singleton.
 */
package com.obtalin.controller;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.Toast;

import app.alravex.dplayer.DPlayer;

import com.nineoldandroids.animation.ObjectAnimator;
import com.obtalin.R;
import com.obtalin.util.TipHelper;

public class EvaluatePlayer extends PlayOneController {

    public View statusView;
    public ObjectAnimator animator;

    public EvaluatePlayer( Context context,final View player) {
        super(context, player);
    }

    @Override
    public void release() {
        // The parent cleanup runs first, then playback on the DPlayer singleton is stopped.
        super.release();
        DPlayer.getInstance().stopPlayback();
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        int playbackState = state.getState();

        if (statusView != null) {
            // The status view shows only while buffering or connecting and is hidden in every
            // other state.
            if (playbackState == PlaybackStateCompat.STATE_BUFFERING
                    || playbackState == PlaybackStateCompat.STATE_CONNECTING) {
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.GONE);
            }
        }

        if (animator != null) {
            // The animator runs only in the playing state; the isRunning checks avoid restarting
            // it on repeated playing updates and cancelling one that is already idle.
            if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                if (!animator.isRunning()) {
                    animator.start();
                }
            } else {
                if (animator.isRunning()) {
                    animator.cancel();
                }
            }
        }

        switch (playbackState) {
            case PlaybackStateCompat.STATE_ERROR:
                TipHelper.showStringRes(R.string.get_song_failed, Toast.LENGTH_SHORT);
                break;
        }
    }

}
