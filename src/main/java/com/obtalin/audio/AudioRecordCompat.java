/*
 * Thin wrapper around one AudioRecord that forwards start, read, stop and release. Reads come
 * after startRecording, and once release is called the AudioRecord can't be used again.
 */
package com.obtalin.audio;

import android.media.AudioDeviceInfo;
import android.media.AudioRecord;

/**
 * Holds the microphone's AudioRecord; the constructor throws IllegalArgumentException when the
 * platform rejects the source or the buffer size.
 */
public class AudioRecordCompat {
    public final AudioRecord audioRecord;

    public AudioRecordCompat(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSize) {
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
    }

    public final void setPreferredDevice(AudioDeviceInfo device) {
        audioRecord.setPreferredDevice(device);
    }

    public final void startRecording() {
        audioRecord.startRecording();
    }

    public final int read(int size, byte[] buffer) {
        // The request is capped at the array length. The result is the byte count read or a
        // negative AudioRecord error code.
        return audioRecord.read(buffer, 0, Math.min(size, buffer.length));
    }

    public final void stop() {
        audioRecord.stop();
    }

    public final void release() {
        audioRecord.release();
    }
}
