/*
 * Java wrapper over a native MP3 encoder in the auraj library, which is loaded once when the class
 * initializes. The constructor creates a native context and sets the input rate, the channel count
 * and a bitrate of 128; encode, encodeInterleaved and flush each pass that handle to the matching
 * native method. After close the handle is 0, so the guarded calls return 0 and a second close
 * does nothing.
 */
package com.obtalin.audio;

import com.getkeepsafe.relinker.ReLinker;
import com.obtalin.AppApplication;

public class Mp3Encoder {

    static {
        ReLinker.loadLibrary(AppApplication.getAvalibleContext(), "auraj");
    }

    /**
     * Presets on the 0–9 scale that setQuality takes; QUALITY_MAX and QUALITY_FASTEST share 9,
     * QUALITY_MIN and QUALITY_BEST share 0.
     */
    public static final int QUALITY_MAX = 9;
    public static final int QUALITY_NEAR_BEST = 2;
    public static final int QUALITY_BEST = 0;
    public static final int QUALITY_GOOD = 5;
    public static final int QUALITY_OK = 7;
    public static final int QUALITY_MIN = 0;
    public static final int QUALITY_FASTEST = 9;

    /**
     * Native encoder handle from create(); 0 after close or when create returns 0.
     */
    private long context_;

    public Mp3Encoder(int inputSamplerate, int channels) {
        context_ = create();
        setInputSamplerate(inputSamplerate);
        setChannels(channels);
        setBitrate(128);
    }

    /**
     * Takes two separate input buffers, data and l, where encodeInterleaved takes one interleaved
     * buffer.
     */
    public int encode(byte[] data, byte[] l, int size, byte[] out) {
        if (context_ == 0)
            return 0;
        return encode(context_, data, l, size, out);
    }

    public int encodeInterleaved(byte[] data, int size, byte[] out) {
        if (context_ == 0)
            return 0;
        return encodeInterleaved(context_, data, size, out);
    }

    public int flush(byte[] out) {
        if (context_ == 0)
            return 0;
        return flush(context_, out);
    }

    public void close() {
        if (context_ != 0) {
            close(context_);
            context_ = 0;
        }
    }

    public int setInputSamplerate(int inputSamplerate) {
        return setInputSamplerate(context_, inputSamplerate);
    }

    public int setOutputSamplerate(int ouputSamplerate) {
        return setOutputSamplerate(context_, ouputSamplerate);
    }

    public int setBitrate(int bitrate) {
        if (context_ == 0)
            return 0;
        return setBitrate(context_, bitrate);
    }

    public int setCompressionRatio(int compressionRatio) {
        if (context_ == 0)
            return 0;
        return setCompressionRatio(context_, compressionRatio);
    }

    public int setQuality(int quality) {
        // 0 - 9
        if (context_ == 0)
            return 0;
        return setQuality(context_, quality);
    }

    public int setChannels(int channels) {
        if (context_ == 0)
            return 0;
        return setChannels(context_, channels);
    }

    private native long create();

    private native int setInputSamplerate(long context, int inputSamplerate);

    private native int setOutputSamplerate(long context, int ouputSamplerate);

    private native int setBitrate(long context, int bitrate);

    private native int setCompressionRatio(long context, int compressionRatio);

    private native int setQuality(long context, int quality);

    private native int setChannels(long context, int channels);

    private native int encode(long context, byte[] data, byte[] l, int size, byte[] out);

    private native int encodeInterleaved(long context, byte[] data, int size, byte[] out);

    private native int flush(long context, byte[] out);

    private native int close(long context);
}
