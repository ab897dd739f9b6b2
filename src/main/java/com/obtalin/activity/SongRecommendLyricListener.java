/*
 * Shows a downloaded lyric file in the recommendation screen's lyric view.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.util.LyricUtils;

import java.io.File;

public final class SongRecommendLyricListener implements LyricUtils.Listener {
    public final SongRecommendActivity activity;

    public SongRecommendLyricListener(SongRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLyricLoaded(File file) {
        // A null or missing file leaves the view as it was. Otherwise the view is reset before the
        // new file loads, then made visible.
        if (file != null && file.exists()) {
            this.activity.lyricView.resetPosition();
            this.activity.lyricView.loadLyric(file, false);
            this.activity.lyricView.setVisibility(View.VISIBLE);
        }
    }
}
