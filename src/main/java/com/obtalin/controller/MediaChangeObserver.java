/*
 * Reacts to player metadata changes by looking up the queue item for the new media ID through
 * DPlayer, passing the result to a SongRecommendCallback built around this observer.
 */
package com.obtalin.controller;

import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import app.alravex.dplayer.DPlayer;

public final class MediaChangeObserver implements Observer<MediaMetadataCompat> {

    public final SongRecommendPresenter presenter;

    public MediaChangeObserver(SongRecommendPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onChanged(MediaMetadataCompat mediaMetadata) {
        // Null metadata or an empty media ID gives nothing to look up, so that change is ignored.
        if (mediaMetadata != null) {
            String path = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            if (!TextUtils.isEmpty(path)) {
                DPlayer.getInstance().fetchQueueItem(path,new SongRecommendCallback(this));
            }
        }
    }
}
