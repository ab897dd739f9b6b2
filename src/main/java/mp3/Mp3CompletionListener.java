/*
 * On completion the Long result is ignored, and both of the MP3Builder's input streams are closed,
 * voice first.
 */
package mp3;

import com.obtalin.audio.MP3Builder;
import com.obtalin.template.OnCompletionListener;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes an MP3Builder's voice and accompaniment inputs once its mix thread is done.
 */
public final class Mp3CompletionListener implements OnCompletionListener<Long> {
    public final MP3Builder builder;

    public Mp3CompletionListener(MP3Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void onCompletion(Number result) {
        close(builder.voiceStream);
        close(builder.accompanimentStream);
    }

    /**
     * Null streams are skipped and IOException is swallowed, so a failure while closing the voice
     * stream still lets the accompaniment stream close.
     */
    private static void close(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }
}
