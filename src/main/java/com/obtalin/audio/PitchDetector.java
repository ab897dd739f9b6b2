/*
 * Wraps a native pitch detector from the auraj library. create allocates a native context sized by
 * buffer size and sample rate, offer feeds float samples, getPitch reads the current estimate, and
 * close frees the context.
 */
package com.obtalin.audio;

import com.getkeepsafe.relinker.ReLinker;
import com.obtalin.AppApplication;

public class PitchDetector {
    /**
     * Native handle; 0 means closed, and after that offer and getPitch return 0 without calling
     * native code.
     */
    private long context_;

    static {
        ReLinker.loadLibrary(AppApplication.getAvalibleContext(), "auraj");
    }

    public PitchDetector(int bufferSize, int sampleRate) {
        this.context_ = create(bufferSize, sampleRate);
    }

    private native int close(long context);

    private native long create(int bufferSize, int sampleRate);

    private native float getPitch(long context);

    private native int offer(long context, float[] data, int sampleCount);

    public void close() {
        if(this.context_ != 0L) {
            this.close(this.context_);
            this.context_ = 0L;
        }

    }

    public float getPitch() {
        return this.context_ == 0L?0.0F:this.getPitch(this.context_);
    }

    public int offer(float[] data, int sampleCount) {
        return this.context_ == 0L?0:this.offer(this.context_, data, sampleCount);
    }
}
