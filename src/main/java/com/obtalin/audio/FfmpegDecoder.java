/*
 * Feeds BaseSoftAudioDecoder raw PCM from an AudioFileDecoder, which opens the file, reports its
 * sample rate, channel count and length, and returns decoded bytes on each read.
 */
package com.obtalin.audio;

import com.alravex.ffde.AudioFileDecoder;
import com.obtalin.event.EventData;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

public class FfmpegDecoder extends BaseSoftAudioDecoder {
    public AudioFileDecoder fileDecoder;
    public boolean seekNotify;
    public int sampleRate;
    /**
     * These are separate from the base class's channelCount; decode copies the value into the base
     * field through getChannels.
     */
    public int channelCount;

    @Override
    public final void seekTo(int timeMs) {
        fileDecoder.setFileCurrentPosition(timeMs);
        LogUtils.logPrint("FfmpegDecoder", "seekTo:" + timeMs + "::" + this);
        // An event of type 2111 with the position is posted only when seekNotify is set and the
        // target is past zero, so seeks to the start are silent.
        if(timeMs > 0 && seekNotify) {
            EventBus.getDefault().post(new EventData(2111, Integer.valueOf(timeMs)));
        }
    }

    @Override
    public final int readRaw(int maxsize, byte[] outData) {
        // Maps the decoder's result to the base convention: positive is a byte count, any negative
        // value becomes -1 for end of stream, zero means no data now.
        final int size = fileDecoder.readMediaFileBytes(outData, maxsize);
        if(size > 0) {
            return size;
        } else if(size < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public final boolean openSource(String uri) {
        fileDecoder = new AudioFileDecoder();
        final int ret = fileDecoder.openMediaFile(uri);
        // Only a return of 1 counts as success; rate and channel count are read here so
        // getSampleRate and getChannels are ready when decode asks.
        if(ret == 1) {
            sampleRate = fileDecoder.getMediaFileSampleRate();
            channelCount = fileDecoder.getMediaFileChannelCount();
            LogUtils.logDebug("FfmpegDecoder", "sampleRate:" + sampleRate + ",numChannels:" + channelCount);
            return true;
        }
        LogUtils.logPrint("FfmpegDecoder", "initDecoder ret:" + ret + ",uri:" + uri);
        return false;
    }

    @Override
    public final int getChannels() {
        return channelCount;
    }

    @Override
    public final int getSampleRate() {
        return sampleRate;
    }

    @Override
    public final int getDurationMs() {
        return fileDecoder.getMediaFileLengthMs();
    }

    @Override
    public final String getName() {
        return "FfmpegDecoder";
    }

    /**
     * Closes the native decoder after the base release; fileDecoder is set in openSource, so this
     * expects openSource to have run.
     */
    @Override
    public final void release() {
        super.release();
        fileDecoder.close();
    }
}
