/*
 * Static helpers: two conversions between time and PCM byte counts, and SCO start and stop through
 * the AudioManager taken from AppApplication.getAvalibleContext.
 */
package com.obtalin.audio;

import android.content.Context;
import android.media.AudioManager;

import com.obtalin.AppApplication;

/**
 * Conversions between milliseconds and 16-bit PCM byte counts, and the Bluetooth SCO link used by
 * Bluetooth headset microphones.
 */
public final class AudioHelper {
    /**
     * Byte count of ms milliseconds, kept on a whole frame: 1000 ms at 44100 Hz mono is 88200.
     */
    public static long millisToBytes(int sampleRate, int channels, long ms) {
        // Example: 10 ms at 44100 Hz stereo is 441 frames, which is 1764 bytes.
        return sampleRate * ms / 1000L * channels * 2L;
    }

    public static long bytesToMillis(int sampleRate, int channels, long bytes) {
        // Integer division truncates: 1000 bytes at 44100 Hz stereo is 1000000/176400, so 5 ms. A
        // zero rate or channel count throws ArithmeticException.
        return bytes * 1000L / (sampleRate * channels * 2L);
    }

    public static void startBluetoothSco() {
        AudioManager am = audioManager();
        // The SCO link is set up asynchronously by the platform, so it may not be up when this
        // returns.
        am.startBluetoothSco();
        am.setBluetoothScoOn(true);
    }

    public static void stopBluetoothSco() {
        AudioManager am = audioManager();
        // Stopping reverses the start order: routing off first, then the link.
        am.setBluetoothScoOn(false);
        am.stopBluetoothSco();
    }

    private static AudioManager audioManager() {
        return (AudioManager) AppApplication.getAvalibleContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
