/*
 * Unpacks the SongSummary stored in a media description's extras and passes it to the wrapped
 * callback.
 */
package callback;

import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;

import com.obtalin.model.SongSummary;
import com.taldalio.dplayer.DMusicServiceConnection;

/**
 * Hands the caller's callback the song summary that the queue item the music service sent back
 * carries (null when the queue has no such item).
 */
public final class CallbackWrapper {
    public final DMusicServiceConnection.Callback<SongSummary> callback;

    public CallbackWrapper(DMusicServiceConnection.Callback<SongSummary> callback) {
        this.callback = callback;
    }

    public final void onResult(MediaDescriptionCompat description) {
        Bundle extras = description == null ? null : description.getExtras();
        if (extras != null) {
            // A bundle that has been through a media session lacks the app's class loader, and
            // without it reading the SongSummary Parcelable can fail with a class-not-found error.
            extras.setClassLoader(SongSummary.class.getClassLoader());
        }
        // The callback receives null for a null description, for missing extras, or when the
        // SongSummary key is absent.
        callback.onResult(extras == null ? null : (SongSummary) extras.getParcelable("SongSummary"));
    }
}
