/*
 * Wraps a native pitch-shifting engine that can run as either of two types, each backed by its own
 * native instance. setType creates the chosen instance lazily, keeps it for later switches, points
 * mPointer at it and reapplies the stored semitone value. Every public call goes through mPointer
 * and returns 0, or does nothing, while it is 0. close frees both instances and zeroes all three
 * handles.
 */
package com.obtalin.audio;

import com.getkeepsafe.relinker.ReLinker;
import com.obtalin.AppApplication;

public class PitchShifter {
    private static final String TAG = "PitchShifter";
    static {
        String audioLibName = "auraj";
        ReLinker.loadLibrary(AppApplication.getAvalibleContext(), audioLibName);
    }

    public static final int TYPE_SOUND_TOUCH = 1;
    public static final int TYPE_RUBBER_BAND = 2;

    /**
     * Alias of whichever handle below is selected. It owns nothing, so close only zeroes it and
     * frees the two real handles separately.
     */
    private long mPointer;
    private long mPointerSoundTouch = 0;
    private long mPointerRubberBand = 0;
    /**
     * Starts at 0, which matches neither type constant, so the constructor's setType call always
     * passes the early return and creates an instance.
     */
    private int mType = 0;
    private int mPitchSemiTones;

    private final int mChannels,mSampleRate;

    public PitchShifter(int sampleRate, int channels, int pitchSemiTones, int type) {
        mSampleRate = sampleRate;
        mChannels = channels;
        mPitchSemiTones = pitchSemiTones;
        setType(type);
    }

    public int available() {
        if (mPointer != 0) {
            return available(mPointer);
        }
        return 0;
    }

    public void close() {
        mPointer = 0;
        if (mPointerSoundTouch != 0) {
            close(mPointerSoundTouch);
            mPointerSoundTouch = 0;
        }
        if (mPointerRubberBand != 0) {
            close(mPointerRubberBand);
            mPointerRubberBand = 0;
        }
    }

    public int flush() {
        if (mPointer != 0) {
            return flush(mPointer);
        }
        return 0;
    }
    public int offer(float[] samples, int samplesRead) {
        if(mPointer != 0) {
            return offer(mPointer, samples, samplesRead);
        }
        return 0;
    }

    public int receive(float[] samples, int maxSamples) {
        if(mPointer != 0) {
            return receive(mPointer, samples, maxSamples);
        }
        return 0;
    }

    public int setPitch(float pitch) {
        if(mPointer != 0) {
            return setPitch(mPointer, pitch);
        }
        return 0;
    }

    /**
     * The value is stored before the handle check, so a later setType can apply it to whichever
     * instance becomes active.
     */
    public int setPitchSemiTones(int pitchSemiTones) {
        mPitchSemiTones = pitchSemiTones;
        if(mPointer != 0) {
            return setPitchSemiTones(mPointer, pitchSemiTones);
        }
        return 0;
    }

    /**
     * Any type other than TYPE_SOUND_TOUCH, for example 0 or 3, selects the instance created with
     * TYPE_RUBBER_BAND. Repeating the current type returns at once without touching any handle.
     */
    public void setType(int type) {
        if (mType == type) {
            return;
        }
        mType = type;
        if (type == TYPE_SOUND_TOUCH) {
            if (mPointerSoundTouch == 0) {
                mPointerSoundTouch = create(mSampleRate, mChannels, TYPE_SOUND_TOUCH);
            }
            mPointer = mPointerSoundTouch;
        } else {
            if (mPointerRubberBand == 0) {
                mPointerRubberBand = create(mSampleRate, mChannels, TYPE_RUBBER_BAND);
            }
            mPointer = mPointerRubberBand;
        }
        // Each native instance keeps its own pitch, so the stored semitones are pushed to the
        // newly selected one. Switching from type 1 to 2 with +3 semitones leaves the second
        // instance at +3 too.
        setPitchSemiTones(mPitchSemiTones);
    }

    /**
     * Returns the native handle that the wrappers store; 0 is the value they treat as "no
     * instance".
     */
    private native long create(int sampleRate, int channels, int type);

    private native int offer(long pointer, float[] samples, int samplesRead);

    private native int receive(long pointer, float[] samples, int maxSamples);

    private native int flush(long pointer);

    private native int available(long pointer);

    private native int setPitch(long pointer, float pitch);

    private native int setPitchSemiTones(long pointer, int pitchSemiTones);

    private native int close(long pointer);
}
