/*
 * Muxes AAC frames into an MP4 in a fixed order: addAudioTrack, then addAudioSpecificConfig, which
 * adds the track and starts the muxer, then any number of writeAudio calls, then closeFile to stop
 * and close to release. format and sampleRate carry over between these steps, and track stays -1
 * until the muxer has started, so writeAudio and closeFile return -1 before that. The trackId
 * arguments are not read; the stored track is used.
 */
package com.obtalin.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.utils.LogUtils;

import java.nio.ByteBuffer;

/**
 * Writes AAC audio into an MP4 (.m4a) file through the platform's MediaMuxer. Methods return 0 on
 * success and -1 on failure, as the callers log them.
 */
public class Mp4Muxer {
    public MediaMuxer muxer;
    public MediaFormat format;
    public int track = -1;
    public int sampleRate;
    public long samplesWritten;
    public final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    /**
     * The file at path is created or written over; the flag the callers pass changes nothing here.
     */
    public Mp4Muxer(String path, boolean flag) {
        try {
            // On failure muxer stays null and every later call returns -1.
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            LogUtils.logPrint("Mp4Muxer", "create error:" + e + ",path:" + path);
        }
    }

    /**
     * Returns the track id that the other calls take.
     */
    public final int addAudioTrack(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        // Only the format is built here; the track is added once the codec config is known.
        format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        return 0;
    }

    /**
     * Takes the encoder's 2-byte AudioSpecificConfig and starts the muxer.
     */
    public final int addAudioSpecificConfig(int trackId, byte[] config) {
        if (muxer == null) {
            return -1;
        }
        // Needs addAudioTrack first, which creates format; csd-0 carries the AudioSpecificConfig
        // that MediaMuxer needs for the track.
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{config[0], config[1]}));
        try {
            track = muxer.addTrack(format);
            muxer.start();
        } catch (RuntimeException e) {
            LogUtils.logPrint("Mp4Muxer", "start error:" + e);
            return -1;
        }
        return 0;
    }

    /**
     * Writes len bytes of encoded audio; with adts the data is a run of ADTS frames, each written
     * as one sample without its header.
     */
    public final int writeAudio(int trackId, byte[] data, int len, boolean adts) {
        if (muxer == null || track < 0) {
            return -1;
        }
        int pos = 0;
        while (pos < len) {
            int header = 0;
            int frame = len - pos;
            // Data is taken as ADTS only when at least 7 bytes remain and the 12-bit sync word is
            // present; otherwise the rest of data goes as one sample.
            if (adts && frame >= 7 && (data[pos] & 0xFF) == 0xFF && (data[pos + 1] & 0xF0) == 0xF0) {
                // A protection-absent bit of 0 means a CRC follows, giving a 9-byte header.
                header = (data[pos + 1] & 1) == 0 ? 9 : 7;
                // The 13-bit frame length, held to at least header + 1 so pos always advances, and
                // to at most what remains.
                frame = Math.min(frame, Math.max(header + 1, ((data[pos + 3] & 3) << 11) | ((data[pos + 4] & 0xFF) << 3) | ((data[pos + 5] & 0xFF) >> 5)));
            }
            // Timestamps count 1024 PCM samples per AAC frame: the third frame at 44100 Hz is at
            // 2048 * 1000000 / 44100 = 46439 µs.
            info.set(0, frame - header, samplesWritten * 1000000L / sampleRate, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            // slice() makes the header-less payload start at position 0, matching the offset 0 set
            // in info.
            muxer.writeSampleData(track, ByteBuffer.wrap(data, pos + header, frame - header).slice(), info);
            samplesWritten += 1024;
            pos += frame;
        }
        return 0;
    }

    public final int closeFile() {
        if (muxer == null || track < 0) {
            return -1;
        }
        try {
            // Finishes the file; a muxer that was never started returns -1 earlier.
            muxer.stop();
        } catch (RuntimeException e) {
            return -1;
        }
        return 0;
    }

    public final int close() {
        if (muxer == null) {
            return -1;
        }
        muxer.release();
        muxer = null;
        return 0;
    }
}
