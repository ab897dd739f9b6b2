/*
 * Handles a user drag of the lyrics to a new time by moving the music player, the pitch and note
 * views, the lyric sync and the lyric view to that point. It acts only in normal recording mode
 * with lyric sync present. If the player refuses the seek, it shows a toast and resets the lyric
 * fling without moving anything else.
 */
package com.obtalin.activity;

import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.songlyric.LyricView;
import com.obtalin.util.TipHelper;

public final class SeekToTimeListener implements LyricView.OnSeekToTimeListener {
    public final SingSongActivity activity;

    public SeekToTimeListener(SingSongActivity activity) {
        this.activity = activity;
    }

    @Override // com.obtalin.songlyric.LyricView.OnSeekToTimeListener
    public final void onSeekToTime(int time) {
        if (activity.recordType == SingSongActivity.RecordType.NORMAL && activity.lyricSync != null) {
            int seekTo = time;
            // When bit 4 of recordModel is set, the time is made relative to the recording's
            // start; for example, 30000 with startTime 20000 gives 10000.
            if ((activity.singRecord.recordModel & 4) > 0) {
                seekTo -= activity.singRecord.startTime;
            }
            // The player seeks 2700 ms before the target, minus the latency offset; for example,
            // 10000 with offset 200 gives 10000 - 2500 = 7500, and results below 0 are clamped to
            // 0.
            int targetTime = seekTo - (2700 - activity.musicPlayer.latencyOffset);
            if (targetTime < 0) {
                targetTime = 0;
            }
            int result = activity.musicPlayer.seekTo(targetTime, false);
            // A result of -1 shows the decoding toast, and any other negative shows the
            // not-enough-time toast.
            if (result < 0) {
                if (result == -1) {
                    TipHelper.showStringRes(R.string.decoding_music, Toast.LENGTH_SHORT);
                } else {
                    TipHelper.showStringRes(R.string.melody_time_not_enough, Toast.LENGTH_SHORT);
                }
                activity.lyricView.setFlingOver();
                return;
            }
            if (activity.pitchView != null) {
                activity.pitchView.seekTo(seekTo);
            }
            if (activity.noteView != null) {
                activity.noteView.seekTo(seekTo);
            }
            // Integer division drops the remainder, so 10999 ms counts as 10 seconds.
            activity.currentSeconds = seekTo / 1000;
            activity.lyricSync.seekTo(seekTo);
            activity.lyricView.keepPrevious = false;
            String currLine = activity.lyricView.getCurrentLine();
            // The lyric position is refreshed unless the current line is the three-dot marker
            // string.
            if (currLine == null || !currLine.equals("\u25cf\u25cf\u25cf")) {
                activity.updateLyricPosition();
            }
        }
    }
}
