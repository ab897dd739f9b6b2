/*
 * Starts playback as soon as a non-null MediaPlayer reports that it is prepared.
 */
package app.chat;

import android.media.MediaPlayer;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            mp.start();
        }
    }
}
