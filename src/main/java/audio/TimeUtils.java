/*
 * Converts a per-channel sample count to milliseconds by way of the count of 16-bit bytes.
 */
package audio;

import com.obtalin.audio.AudioHelper;

public final class TimeUtils {
    /**
     * Milliseconds of the given number of samples per channel.
     */
    public static long toMillis(int sampleRate, int channels, int samples) {
        // The 2L widens the product to long first so the byte count cannot overflow int; for
        // example, 44100 samples in stereo give 176400 bytes.
        return AudioHelper.bytesToMillis(sampleRate, channels, samples * 2L * channels);
    }
}
