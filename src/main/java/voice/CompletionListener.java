/*
 * Binds a voice button to one chat message; when the media player reports completion, it calls the
 * button's stopPlaying for that message with true and does nothing to the player itself.
 */
package voice;

import android.media.MediaPlayer;

import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.widget.VoiceButton;

/**
 * When a voice message has played to its end, the button goes back to its idle state and audio
 * focus is given up.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final VoiceButton button;
    public final ChatInfo chatInfo;

    public CompletionListener(VoiceButton button, ChatInfo chatInfo) {
        this.button = button;
        this.chatInfo = chatInfo;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        button.stopPlaying(chatInfo, true);
    }
}
