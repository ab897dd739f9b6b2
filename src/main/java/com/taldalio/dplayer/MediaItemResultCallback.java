/*
 * Takes the MEDIA_DESCRIPTION parcel out of a command reply, as filled by the
 * player_queue_item_get command, and passes it to listener; it is null when the reply carries no
 * description.
 */
package com.taldalio.dplayer;

import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.annotation.Nullable;

import callback.CallbackWrapper;

public final class MediaItemResultCallback implements DMusicServiceConnection.ResultCallback {
    public final CallbackWrapper listener;

    public MediaItemResultCallback(CallbackWrapper listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Bundle resultData) {
        @Nullable final MediaDescriptionCompat desc = (MediaDescriptionCompat)
                resultData.getParcelable("MEDIA_DESCRIPTION");
        listener.onResult(desc);
    }
}
