/*
 * Posted after playback completes, this runnable resets playback on the song-edit screen through
 * the listener's activity.
 */
package com.obtalin.activity;

public final class DelayedRefreshRunnable implements Runnable {
    public final VoiceProgressListener listener;

    public DelayedRefreshRunnable(VoiceProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.resetPlayback();
    }
}
