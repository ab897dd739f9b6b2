// Stand-in for the app server's media store: makes the songs' accompaniment, original, lyric (.lrc),
// pitch (mel) and cover/avatar images on this machine, from a seed. Nothing is fetched.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {
    static final int RATE = 22050;
    static final int NOTE_MS = 500;
    static final int LINE_MS = 3000;
    static final int INTRO_MS = 2000;
    static final int LONG_SONG = 108;
    private static final String[] WORDS = {"sun", "rain", "sky", "sea", "road", "home", "light", "song",
            "wind", "star", "moon", "day", "night", "heart", "blue", "gold"};
    private static final int[] SCALE = {0, 2, 4, 5, 7, 9, 11, 12};

    /** Lines of melody id: 4 (14 s), and 10 for the last song (32 s, long enough to publish a full take). */
    static int lines(int id) {
        return id == LONG_SONG ? 10 : 4;
    }

    static int lengthMs(int id) {
        return INTRO_MS + lines(id) * LINE_MS;
    }

    /** MIDI note of word w (0..3) on line l of melody id. */
    static int note(int id, int l, int w) {
        return 60 + SCALE[(id * 7 + l * 3 + w * 5 + (l * w)) % SCALE.length];
    }

    static String word(int id, int l, int w) {
        return WORDS[(id * 5 + l * 4 + w) % WORDS.length];
    }

    static String lyric(int id) {
        StringBuilder b = new StringBuilder();
        for (int l = 0; l < lines(id); l++) {
            b.append('[').append(INTRO_MS + l * LINE_MS).append(',').append(4 * NOTE_MS).append(']');
            for (int w = 0; w < 4; w++) {
                b.append('<').append(w * NOTE_MS).append(',').append(NOTE_MS).append(",0>").append(word(id, l, w));
                if (w < 3) b.append(' ');
            }
            b.append('\n');
        }
        return b.toString();
    }

    static String mel(int id) {
        StringBuilder b = new StringBuilder();
        for (int l = 0; l < lines(id); l++) {
            for (int w = 0; w < 4; w++) {
                b.append(INTRO_MS + l * LINE_MS + w * NOTE_MS).append(' ').append(NOTE_MS).append(' ')
                        .append(note(id, l, w)).append('\n');
            }
        }
        return b.toString();
    }

    /** WAV, 16 bit mono: a bass/chord bed, plus the sung line as a tone when vocal is true. */
    static byte[] wav(int id, boolean vocal) {
        int n = RATE * lengthMs(id) / 1000;
        short[] pcm = new short[n];
        for (int k = 0; k < n; k++) {
            int ms = k * 1000 / RATE;
            double t = (double) k / RATE;
            double root = hz(48 + SCALE[(id + ms / 2000) % 5]);
            double v = 0.25 * Math.sin(2 * Math.PI * root * t) + 0.12 * Math.sin(2 * Math.PI * root * 1.5 * t);
            v *= 0.6 + 0.4 * Math.exp(-((ms % NOTE_MS) / 150.0));
            int rel = ms - INTRO_MS;
            if (vocal && rel >= 0 && rel % LINE_MS < 4 * NOTE_MS) {
                int l = rel / LINE_MS, w = (rel % LINE_MS) / NOTE_MS;
                v += 0.35 * Math.sin(2 * Math.PI * hz(note(id, l, w)) * t);
            }
            pcm[k] = (short) (v * 20000);
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream(44 + n * 2);
        o.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(o, 36 + n * 2, 4);
        o.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(o, 16, 4);
        le(o, 1, 2);
        le(o, 1, 2);
        le(o, RATE, 4);
        le(o, RATE * 2, 4);
        le(o, 2, 2);
        le(o, 16, 2);
        o.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(o, n * 2, 4);
        for (short s : pcm) le(o, s, 2);
        return o.toByteArray();
    }

    /** A 32x32 PNG: a colour from the seed with a light square in the middle. */
    static byte[] png(int seed) {
        int c = 0x406080 + (seed * 0x2f3b51 & 0x7f7f7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 32; y++) {
            raw.write(0);
            for (int x = 0; x < 32; x++) {
                boolean in = x >= 8 && x < 24 && y >= 8 && y < 24;
                raw.write(in ? 255 : (c >> 16) & 0xff);
                raw.write(in ? 255 : (c >> 8) & 0xff);
                raw.write(in ? 255 : c & 0xff);
            }
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(o, "IHDR", new byte[]{0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0});
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return o.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream o, String type, byte[] data) {
        be(o, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeBytes(t);
        o.writeBytes(data);
        be(o, (int) crc.getValue());
    }

    private static void be(ByteArrayOutputStream o, int v) {
        for (int k = 3; k >= 0; k--) o.write((v >> (8 * k)) & 0xff);
    }

    private static double hz(int midi) {
        return 440 * Math.pow(2, (midi - 69) / 12.0);
    }

    private static void le(ByteArrayOutputStream o, int v, int bytes) {
        for (int k = 0; k < bytes; k++) o.write((v >> (8 * k)) & 0xff);
    }
}
