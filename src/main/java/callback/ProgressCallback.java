/*
 * Forwards a decoding result to whatever finishListener the player holds at that moment.
 */
package callback;

import com.obtalin.audio.MusicPlayer;
import com.obtalin.template.OnCompletionListener;

/**
 * Passes the end of a MusicPlayer's decoding (1 done, 0 failed) on to the player's finish
 * listener.
 */
public final class ProgressCallback {
    public final MusicPlayer player;

    public ProgressCallback(MusicPlayer player) {
        this.player = player;
    }

    public final void onCompletion(long result) {
        OnCompletionListener<Integer> listener = player.finishListener;
        if (listener != null) {
            // The long result is narrowed to int; when no listener is set, the result is dropped.
            listener.onCompletion((int) result);
        }
    }
}
