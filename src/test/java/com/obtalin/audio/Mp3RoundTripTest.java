/*
 * Encodes one second of a 440 Hz stereo sine with Mp3Encoder, decodes the bytes with Mp3Decoder,
 * and checks the MP3 size, the decoded format, the length and the pitch. The encoder is drained
 * with flush before close. The decoder gets the whole stream once and then empty input until it
 * returns 0.
 */
package com.obtalin.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** A recording is saved as MP3 and read back through the app's codec classes (the native auraj library). */
@RunWith(RobolectricTestRunner.class)
public class Mp3RoundTripTest {

    @Test
    public void aRecordingEncodedToMp3DecodesBackToTheSameToneAndLength() {
        int rate = 44100;
        // One second of 16-bit stereo is 44100 frames × 2 channels × 2 bytes = 176400 bytes,
        // stored low byte first, with both channels equal.
        byte[] pcm = new byte[rate * 2 * 2];
        for (int i = 0; i < rate; i++) {
            short s = (short) (12000 * Math.sin(2 * Math.PI * 440 * i / rate));
            for (int c = 0; c < 2; c++) {
                pcm[i * 4 + c * 2] = (byte) s;
                pcm[i * 4 + c * 2 + 1] = (byte) (s >> 8);
            }
        }
        Mp3Encoder encoder = new Mp3Encoder(rate, 2);
        byte[] out = new byte[pcm.length];
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        // The second argument counts frames, not bytes: 176400 / 2 / 2 = 44100.
        mp3.write(out, 0, encoder.encodeInterleaved(pcm, pcm.length / 2 / 2, out));
        mp3.write(out, 0, encoder.flush(out));
        encoder.close();
        // At 128 kbps one second is 128000 / 8 = 16000 bytes, so the 12000 to 20000 window leaves
        // room for frame overhead.
        assertTrue("about 128 kbps", mp3.size() > 12000 && mp3.size() < 20000);

        Mp3Decoder decoder = new Mp3Decoder();
        byte[] decoded = new byte[pcm.length * 2];
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        int n = decoder.decodeInterleaved(mp3.toByteArray(), decoded);
        while (n > 0) {
            back.write(decoded, 0, n);
            // Empty input drains what the decoder still holds, and a return of 0 ends the loop.
            n = decoder.decodeInterleaved(new byte[0], decoded);
        }
        assertEquals(rate, decoder.getSamplerate());
        assertEquals(2, decoder.getChannels());
        byte[] pcmBack = back.toByteArray();
        // The allowed difference is 17640 bytes, a tenth of the input.
        assertTrue("length kept", Math.abs(pcmBack.length - pcm.length) < pcm.length / 10);
        // 440 Hz: about 880 sign changes a second in the left channel (with some hysteresis against coding noise)
        int crossings = 0;
        int sign = 0;
        // Steps 4 bytes at a time and reads only the left sample of each frame.
        for (int i = 0; i + 2 <= pcmBack.length; i += 4) {
            short v = (short) ((pcmBack[i] & 0xff) | (pcmBack[i + 1] << 8));
            // Samples between -2000 and 2000 keep the previous sign, so noise near zero is not
            // counted. Because sign starts at 0, the first settled sign is not counted as a
            // crossing.
            int now = v > 2000 ? 1 : v < -2000 ? -1 : sign;
            if (sign != 0 && now != sign) {
                crossings++;
            }
            sign = now;
        }
        assertTrue("crossings " + crossings, Math.abs(crossings - 880) < 40);
    }
}
