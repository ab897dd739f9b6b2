/*
 * Contract for a pull-style decoder. Callers open a source with decode, pull bytes with read, and
 * call release when done; getAudioInfo and seekTo work on the opened source.
 */
package codec;

import com.obtalin.audio.AudioInfo;

/**
 * A source decoder that yields 16-bit PCM: decode opens the file, read fills the caller's buffer
 * and returns the bytes written, or -1 once the stream is over.
 */
public interface AudioCodec {
    void configureOutput();

    boolean decode(String uri);

    AudioInfo getAudioInfo();

    String getName();

    boolean isEndOfStream();

    int read(byte[] buffer);

    void release();

    void seekTo(int timeMs);
}
