/*
 * Wraps a native audio processor from the auraj library, loaded once by the static initializer
 * before any instance exists. Each instance creates its own native handle during construction.
 * Every update and processing method forwards to native code only while the handle is non-zero,
 * and release closes the handle and zeroes it, which turns later calls into no-ops. A static
 * settings object holds shared default sound settings, filled by initDefaultSoundSettings.
 */
package com.obtalin.audio;

import com.getkeepsafe.relinker.ReLinker;
import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.model.ESoundSettingsInfo;
import com.obtalin.util.ResUtils;

public class Aquarius {
    /**
     * Twelve entries, one per index 0 to 11; the shown code never reads this array.
     */
    public static final boolean[] noteMask = new boolean[] {true, false, true, false, true, true, false, true, false, true, false, true};
    public static ESoundSettingsInfo settings = null;
    public long nativeHandle = create();

    static {
        // This must run before create() in the field initializer, which needs the native library
        // loaded.
        ReLinker.loadLibrary(AppApplication.getAvalibleContext(), "auraj");
    }

    public static void initDefaultSoundSettings() {
        settings = ESoundSettingsInfo.createDefault();
        settings.durationMs = 1L;
        settings.title = ResUtils.getString(R.string.record_reverb_none);
        settings.type = R.drawable.reverb_theatre;
    }

    /**
     * Zeroing the handle makes repeated release calls harmless and stops the other methods from
     * passing a closed handle to native code.
     */
    public final void release() {
        if (nativeHandle != 0) {
            close(nativeHandle);
            nativeHandle = 0;
        }
    }

    public final void processAudio(float[] inputs, float[] output, long nFrames) {
        if (nativeHandle == 0) return;

        process(nativeHandle, inputs, output, nFrames);
    }

    public final void updateScaleNotes(boolean[] notes, int rootFreq, int scaleIndex) {
        if (nativeHandle == 0) return;

        setNotesFromKeyAndScale(nativeHandle, notes, rootFreq, scaleIndex);
    }

    public final void updateRetuneSpeed(float speedMs) {
        if (nativeHandle == 0) return;
        setRetuneSpeed(nativeHandle, speedMs);
    }

    public final void updateSampleRate(float sampleRate) {
        if (nativeHandle == 0) return;
        setSampleRate(nativeHandle, sampleRate);
    }

    public final void clearBuffer() {
        if (nativeHandle == 0) return;
        zeroBuffer(nativeHandle);
    }

    private native long create();
    private native int close(long handle);
    private native int process(long handle, float[] inputs, float[] output, long nFrames);
    private native int setNotesFromKeyAndScale(long handle, boolean[] notes, int root_freq, int scaleIndex);
    private native int setSampleRate(long handle, float sampleRate);
    private native int setRetuneSpeed(long handle, float speedMs);
    private native int zeroBuffer(long handle);
}
