package callback;

import android.support.v4.media.MediaDescriptionCompat;

import com.taldalio.dplayer.DMusicServiceConnection;

/**
 * Hands the queue item the music service sent back to the caller's callback.
 */
public final class CallbackWrapper {
    public final DMusicServiceConnection.Callback<MediaDescriptionCompat> callback;

    public CallbackWrapper(DMusicServiceConnection.Callback<MediaDescriptionCompat> callback) {
        this.callback = callback;
    }

    public final void onResult(MediaDescriptionCompat description) {
        callback.onResult(description);
    }
}
