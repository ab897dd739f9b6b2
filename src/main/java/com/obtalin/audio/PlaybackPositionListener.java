/*
 * Listens to an AudioTrack's position callbacks for a MusicPlayer and updates that player's shared
 * fields. The marker callback stamps the pause time once and wakes any thread waiting on the
 * recorder's lock. The periodic callback turns the playback head into milliseconds and reports
 * progress.
 */
package com.obtalin.audio;

import android.media.AudioTrack;

import com.utils.LogUtils;

public final class PlaybackPositionListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    public final MusicPlayer player;

    public PlaybackPositionListener(MusicPlayer player) {
        this.player = player;
    }

    @Override
    public final void onMarkerReached(AudioTrack track) {
        // -1 means no pause time has been stamped yet, so only the first marker callback records a
        // time and notifies.
        if (player.pausedTime == -1L) {
            player.pausedTime = System.currentTimeMillis();
            AudioRecorder4 recorder = player.recorder;
            if (recorder != null) {
                // notify needs the monitor held, so the call sits inside a block synchronized on
                // the same lock object.
                synchronized (recorder.lock) {
                    recorder.lock.notify();
                }
            }

            LogUtils.logPrint("MusicPlayer", "AudioTrack onMarkerReached:" + System.currentTimeMillis() + ":readAllBytesCount::" + player.byteOffset);
        }

    }

    @Override
    public final void onPeriodicNotification(AudioTrack audioTrack) {
        int currentPosition;
        // Stamped only while unset or non-positive, so it keeps the time of the first periodic
        // callback.
        if (player.seekTime <= 0L) {
            player.seekTime = System.currentTimeMillis();
        }

        if (player.progressListener != null && player.audioTrack != null && player.audioTrack.getState() == AudioTrack.STATE_INITIALIZED && player.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            currentPosition = player.audioTrack.getPlaybackHeadPosition();
            // The head position is in frames, so dividing by the sample rate and multiplying by
            // 1000 gives milliseconds. For example, 22050 frames at 44100 Hz gives 500 ms, and
            // totalSamples is then added as an offset.
            player.skipThreshold = (int)((float)currentPosition / player.sampleRate * 1000.0F);
            currentPosition = (int) (player.skipThreshold + player.totalSamples);
            player.progressListener.onProgress(currentPosition, player.durationSeconds);
        }

    }
}
