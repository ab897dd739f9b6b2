/*
 * Plain holder of one stream's format values; every field defaults to 0 until other code fills it.
 */
package com.obtalin.audio;

/**
 * Format of a decoded stream; duration is in microseconds.
 */
public class AudioInfo {
    public int sampleRate;
    public int channels;
    public int channelConfig;
    public int sampleFormat;
    public long duration;
}
