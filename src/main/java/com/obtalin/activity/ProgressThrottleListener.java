/*
 * Throttles upload progress so that the progress on the song-commit screen is updated at most once
 * every 300 ms.
 */
package com.obtalin.activity;

import android.os.Handler;

import com.obtalin.template.OnProgressListener;

public final class ProgressThrottleListener implements OnProgressListener<Long, Long> {
    public final SongCommitActivity.UploadRequestThread outer;

    public ProgressThrottleListener(SongCommitActivity.UploadRequestThread outer) {
        this.outer = outer;
    }

    @Override
    public void onProgress(Number current, Number total) {
        long cur = System.currentTimeMillis();
        Handler handler = outer.handler;
        Runnable progressUpdater = outer.progressRunnable;
        // Reports that arrive within 300 ms of the last update are dropped; with the last update
        // at 1000 ms, a report at 1200 is skipped and one at 1300 passes.
        if ((cur - outer.lastProgressTime) >= 300) {
            outer.updateProgress(current.intValue(), total.intValue());
            outer.lastProgressTime = cur;
            // Removing the callback before posting keeps a single delayed progress runnable
            // queued, 300 ms after the latest update.
            handler.removeCallbacks(progressUpdater);
            handler.postDelayed(progressUpdater, 300);
        }
    }
}
