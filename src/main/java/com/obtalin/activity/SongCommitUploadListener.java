/*
 * Upload listener for the song-commit screen whose completion callback makes the activity handle
 * the upload result.
 */
package com.obtalin.activity;

import com.obtalin.template.OnCompletionListener;
import com.obtalin.template.OnUploadStateListener;

public final class SongCommitUploadListener implements OnUploadStateListener, OnCompletionListener {
    public final SongCommitActivity activity;

    public SongCommitUploadListener(SongCommitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(Number number) {
        // The completion value must be a Long, or this cast throws before the activity is told.
        Long mediaId = (Long) number;
        activity.handleUploadResult();
    }
}
