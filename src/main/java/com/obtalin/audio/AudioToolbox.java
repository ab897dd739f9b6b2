/*
 * Java entry points to native sample routines in the auraj library, loaded through ReLinker when
 * the class is first initialized. Two helpers convert between byte buffers of two bytes per sample
 * and float arrays, both borrowed from ArrayPool.
 */
package com.obtalin.audio;

import com.getkeepsafe.relinker.ReLinker;
import com.obtalin.AppApplication;
import com.obtalin.manager.ArrayPool;

public class AudioToolbox {

    public static final int NATIVE_FLAG;

    static {
        NATIVE_FLAG = 0;
        ReLinker.loadLibrary(AppApplication.getAvalibleContext(), "auraj");
    }

    public static native int adjustVolume(float volume, float[] inSamples, float[] outSamples, int samplesCount);

    public static native int mixAudio(float[] in1Samples, float[] in2Samples, float[] outSamples, int samplesCount);

    public static native int monoToStereo(float[] inSamples, float[] outSamples, int samplesCount);

    public static native void bytesToFloats(byte[] inBytes, float[] outSamples, int samplesCount);

    public static native void floatsToBytes(float[] inSamples, byte[] outBytes, int samplesCount);

    /**
     * The sample count is half the byte count; the returned array comes from ArrayPool and goes
     * back through recycleFloats, as EchoPlayer does.
     */
    public static float[] bytesToFloatArray(byte[] inBytes) {
        final float[] samples = ArrayPool.getInstance().obtainFloats(inBytes.length / 2);
        bytesToFloats(inBytes, samples, inBytes.length / 2);
        return samples;
    }

    /**
     * Runs the limiter in place when one is given, then writes two bytes per sample into a pooled
     * array that the caller must recycle.
     */
    public static byte[] floatsToLimitedBytes(float[] samples, Limiter limiter) {
        if(limiter != null){
            limiter.process(samples, samples, samples.length);
        }
        final byte[] bytes = ArrayPool.getInstance().obtainBytes(samples.length * 2);
        AudioToolbox.floatsToBytes(samples, bytes, samples.length);
        return bytes;
    }
}
