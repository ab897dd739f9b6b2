/*
 * Wraps a MediaExtractor and MediaCodec pair. openSource picks the first audio track and starts
 * its decoder, and readRaw hands out decoded PCM in caller-sized pieces. Each codec buffer is
 * copied into pending and used up through pendingOffset, so one buffer can serve several reads.
 * inputDone and outputDone track end of stream on each side; seekTo clears them, and release frees
 * codec and extractor.
 */
package com.obtalin.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.obtalin.event.EventData;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.nio.ByteBuffer;

/**
 * Soft decoder that reads PCM through the platform's MediaExtractor and MediaCodec, for files the
 * native decoder cannot open.
 */
public class AudioDecoder extends BaseSoftAudioDecoder {
    /**
     * When true, a seek to a time above 0 posts an EventData with code 2111 and that time.
     */
    public boolean seekNotify;
    public MediaExtractor extractor;
    public MediaCodec codec;
    public MediaFormat format;
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Starts empty so the first readRaw goes straight to the codec.
     */
    public byte[] pending = new byte[0];
    public int pendingOffset;
    public boolean inputDone;
    public boolean outputDone;

    @Override
    public final boolean openSource(String uri) {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(uri);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                // Only the first audio track is used; later audio tracks and non-audio tracks are
                // ignored.
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    codec = MediaCodec.createDecoderByType(mime);
                    codec.configure(f, null, null, 0);
                    codec.start();
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception, like a file with no audio track, ends with false.
            LogUtils.logPrint("AudioDecoder", "openSource error:" + e + ",uri:" + uri);
        }
        return false;
    }

    @Override
    public final int readRaw(int maxsize, byte[] outData) {
        // Loops until pending has unread bytes. Each pass feeds at most one input sample and waits
        // up to 10 ms for output.
        while (pendingOffset >= pending.length) {
            if (outputDone || codec == null) {
                // -1 means the end-of-stream buffer has been used up, or there is no codec.
                return -1;
            }
            feedInput();
            int index = codec.dequeueOutputBuffer(bufferInfo, 10000);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Updating format makes getChannels and getSampleRate report the decoder's output
                // format rather than the track's.
                format = codec.getOutputFormat();
            } else if (index >= 0) {
                ByteBuffer out = codec.getOutputBuffer(index);
                pending = new byte[bufferInfo.size];
                out.position(bufferInfo.offset);
                out.get(pending, 0, bufferInfo.size);
                pendingOffset = 0;
                codec.releaseOutputBuffer(index, false);
                // An end-of-stream buffer may still carry bytes. Those are returned first, and the
                // next call then sees outputDone and returns -1.
                outputDone = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // 0 means nothing decoded yet, not end of stream, so the caller should read again.
                return 0;
            }
        }
        // Example: with 8192 bytes pending and maxsize 4096, two calls return 4096 each before the
        // codec is touched again.
        int size = Math.min(maxsize, pending.length - pendingOffset);
        System.arraycopy(pending, pendingOffset, outData, 0, size);
        pendingOffset += size;
        return size;
    }

    public final void feedInput() {
        if (inputDone) {
            return;
        }
        // If no input slot frees up within 10 ms, nothing is fed and readRaw still tries for
        // output.
        int index = codec.dequeueInputBuffer(10000);
        if (index < 0) {
            return;
        }
        int size = extractor.readSampleData(codec.getInputBuffer(index), 0);
        if (size < 0) {
            // An empty buffer flagged end-of-stream tells the codec that no more input follows.
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            inputDone = true;
        } else {
            // The sample time, in microseconds, becomes the buffer's presentation time.
            codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
            extractor.advance();
        }
    }

    @Override
    public final void seekTo(int timeMs) {
        // Milliseconds become microseconds. Decoding resumes at the nearest sync sample, which may
        // not be the exact time asked for.
        extractor.seekTo(timeMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        // Flushing and clearing pending drop audio from before the seek. Resetting both flags lets
        // reading go on after a seek made at end of stream.
        codec.flush();
        pending = new byte[0];
        pendingOffset = 0;
        inputDone = outputDone = false;
        if (timeMs > 0 && seekNotify) {
            EventBus.getDefault().post(new EventData(2111, Integer.valueOf(timeMs)));
        }
    }

    @Override
    public final int getChannels() {
        // These read format, which stays null until openSource succeeds, so they must only be
        // called after it returned true.
        return format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    @Override
    public final int getSampleRate() {
        return format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    @Override
    public final int getDurationMs() {
        // KEY_DURATION is in microseconds. Example: 183456000 becomes 183456 ms. A track without
        // it reports 0.
        return format.containsKey(MediaFormat.KEY_DURATION) ? (int) (format.getLong(MediaFormat.KEY_DURATION) / 1000L) : 0;
    }

    @Override
    public final String getName() {
        return "AudioDecoder";
    }

    @Override
    public final void release() {
        // The base class is released first, then the codec is stopped before release, then the
        // extractor is freed.
        super.release();
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
