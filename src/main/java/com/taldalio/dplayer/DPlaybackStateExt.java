/*
 * Counts a playback state as playing when it is buffering or playing; a null state counts as not
 * playing.
 */
package com.taldalio.dplayer;

import android.support.v4.media.session.PlaybackStateCompat;

public class DPlaybackStateExt {

    public static boolean isPlaying(PlaybackStateCompat playbackState) {
        if (playbackState == null) {
            return false;
        }

        int state = playbackState.getState();
        return state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_PLAYING;
    }
}
