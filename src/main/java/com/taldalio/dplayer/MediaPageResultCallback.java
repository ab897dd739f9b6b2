/*
 * Adapts a command reply bundle to MediaPageCallback by extracting the EXTRA_MEDIA_LIST list that
 * DTimelineQueueEditor puts into its player_queue_page_get reply.
 */
package com.taldalio.dplayer;

import android.os.Bundle;

import java.util.ArrayList;

public final class MediaPageResultCallback implements DMusicServiceConnection.ResultCallback {


    public final MediaPageCallback pageCallback;

    public MediaPageResultCallback(MediaPageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    @Override
    public void onResult(Bundle resultData) {
        final ArrayList mediaItems = resultData.getParcelableArrayList("EXTRA_MEDIA_LIST");
        pageCallback.onResult(mediaItems);
    }
}
