/*
 * Wraps a native limiter from the auraj library, holding its native handle in context_ from
 * construction until close.
 */
package com.obtalin.audio;

import com.getkeepsafe.relinker.ReLinker;
import com.obtalin.AppApplication;

public class Limiter {
    /**
     * Native handle; while it is zero, process, setOption and getOption return 0 without any
     * native call.
     */
    private long context_;

    static {

        ReLinker.loadLibrary(AppApplication.getAvalibleContext(), "auraj");
    }

    private native long create(int samplerate, int channels);

    private native int close(long context);

    private native int process(long context, float[] inSamples, float[] outSamples, int samplesCount);

    private native int setOption(long context, int option, float value);

    private native float getOption(long context, int option);

    public Limiter(int samplerate, int channels) {
        context_ = create(samplerate, channels);
    }

    /**
     * Zeroing the handle after the native close makes further close calls do nothing.
     */
    public void close() {
        if(context_ != 0) {
            close(context_);
            context_ = 0;
        }
    }

    /**
     * EchoPlayer passes the same array as input and output, so processing happens in place.
     */
    public int process(float[] inSamples, float[] outSamples, int samplesCount) {
        if(context_ == 0) {
            return 0;
        }
        return process(context_, inSamples, outSamples, samplesCount);
    }

    public int setOption(int option, float value) {
        if(context_ == 0) {
            return 0;
        }
        return setOption(context_, option, value);
    }

    public float getOption(int option) {
        if(context_ == 0) {
            return 0;
        }
        return getOption(context_, option);
    }
}
