/*
 * Handles seeking on the song edit screen with a seek bar that runs from 0 to 100. While the user
 * drags, it sets isSeeking, remembers the position and shows the matching time. On release it
 * turns the position into byte offsets for the player, moves the voice and updates progress. It
 * then resets seekPosition to -1, which means no seek is pending.
 */
package com.obtalin.activity;

import android.widget.SeekBar;

import com.obtalin.audio.PCMPlayer;
import com.utils.LogUtils;

public final class SongEditSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final SongEditActivity activity;

    public SongEditSeekBarListener(SongEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            activity.seekPosition = progress;
            // The percent is turned into a whole part of recordDuration and shown times 1000; for
            // example, 25 of 200 gives 50, shown as 50000.
            int second = (int) (progress / 100f * activity.recordData.recordDuration);
            activity.updateProgress(second * 1000, true, false, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogUtils.logPrint("SongEditActivity", "onStopTrackingTouch:" + activity.seekPosition);
        activity.isSeeking = false;
        if (activity.seekPosition > -1) {
            int progress = activity.seekPosition;
            if (progress >= 0 && progress <= 100) {
                int second = (int) (progress / 100f * activity.recordData.recordDuration);
                if (activity.player != null) {
                    int factor = activity.player.channels;
                    // Offsets count 2 bytes per 16-bit sample: the voice is one channel, and the
                    // accompaniment is multiplied by the player's channel count. For second 10 at
                    // 44100 Hz, the voice offset is 882000 and a stereo accompaniment offset is
                    // 1764000.
                    int bytes = second * activity.player.sampleRate * 2;
                    activity.player.accompanimentSeekPos = bytes * factor;
                    activity.player.voiceSeekPos = bytes;
                }
                activity.moveVoice((activity.recordProgress * 1000 / 100) - activity.offsetMs);

                activity.updateProgress(second * 1000, true, false, false);
            }
        }
        activity.seekPosition = -1;
    }
}
