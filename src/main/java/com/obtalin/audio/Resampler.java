/*
 * Wraps a native sample-rate converter. The constructor creates a context for the source rate,
 * target rate and channel count. offer pushes input samples, receive pulls converted ones, and
 * available reports what the converter currently holds. Each call returns 0 once the handle is 0.
 */
package com.obtalin.audio;

import com.getkeepsafe.relinker.ReLinker;
import com.obtalin.AppApplication;

public class Resampler {
    static {
        String audioLibName = "auraj";
        ReLinker.loadLibrary(AppApplication.getAvalibleContext(), audioLibName);
    }

    /**
     * 0 means no native converter. close sets it to 0, so a second close is skipped and later
     * calls return 0.
     */
    private long context_;

    public Resampler(int srcSampleRate, int dstSampleRate, int channels) {
        context_ = create(srcSampleRate, dstSampleRate, channels);
    }

    public int available() {
        if (context_ == 0) {
            return 0;
        } else {
            return available(context_);
        }
    }

    public void close() {
        if (context_ != 0) {
            close(context_);
            context_ = 0;
        }
    }

    public int offer(float[] in, int inputSize) {
        if (context_ == 0) {
            return 0;
        } else {
            return offer(context_, in, inputSize);
        }
    }

    public int receive(float[] out, int outputSize) {
        if (context_ == 0) {
            return 0;
        } else {
            return receive(context_, out, outputSize);
        }
    }

    private native long create(int srcSampleRate, int dstSampleRate, int channels);

    private native int offer(long context, float[] in, int inputSize);

    private native int receive(long context, float[] out, int outputSize);

    private native int close(long context);

    private native int available(long context);

}
