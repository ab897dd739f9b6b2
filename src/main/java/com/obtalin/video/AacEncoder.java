/*
 * Encodes 16-bit interleaved PCM to AAC-LC in a synchronous MediaCodec loop. The constructor
 * configures and starts the codec; encodeInterleaved queues input and drains whatever output is
 * ready after each buffer. drain wraps each encoded frame in an ADTS header built from the same
 * rate index and channel count that getAudioSpecificConfig reports. flush sends end-of-stream and
 * collects the rest, and close releases the codec; after a failed setup codec is null and the
 * encode calls return -1.
 */
package com.obtalin.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.utils.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC-LC encoder over the platform's MediaCodec. Output is a run of ADTS frames (7-byte header
 * each), so it can be written as a raw .aac stream, sent as is, or split again by Mp4Muxer.
 */
public class AacEncoder {
    /**
     * Ordered as the AAC sampling-frequency index, so a rate's position here is the index written
     * into both the config and the headers.
     */
    public static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    public final int channels;
    public final int rateIndex;
    public MediaCodec codec;
    public final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    public long presentationUs;
    public final int sampleRate;

    public AacEncoder(int sampleRate, int bitrate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        // A rate not in the table keeps index 4, the 44100 entry, while the codec itself is still
        // configured with the given rate.
        int index = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                index = i;
            }
        }
        rateIndex = index;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        // One input buffer can hold up to 16384 bytes, which bounds how much PCM each
        // queueInputBuffer call carries.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (IOException | RuntimeException e) {
            LogUtils.logPrint("AacEncoder", "create error:" + e);
            codec = null;
        }
    }

    /**
     * Writes the 2-byte AudioSpecificConfig (AAC-LC, rate index, channels) and returns its length.
     */
    public final int getAudioSpecificConfig(byte[] out) {
        // Five bits of object type 2 (AAC-LC), four of rate index and four of channel count: 44100
        // Hz stereo (index 4) gives 0x12 0x10.
        out[0] = (byte) ((2 << 3) | (rateIndex >> 1));
        out[1] = (byte) (((rateIndex & 1) << 7) | (channels << 3));
        return 2;
    }

    /**
     * Encodes frames 16-bit interleaved samples per channel; returns the ADTS bytes written to out,
     * or -1 when no encoder could be created.
     */
    public final int encodeInterleaved(byte[] pcm, int frames, byte[] out) {
        if (codec == null) {
            return -1;
        }
        // Clipped to the array, so a frame count reaching past pcm.length encodes only what pcm
        // holds; zero frames return 0.
        int total = Math.min(frames * channels * 2, pcm.length);
        int offset = 0;
        int written = 0;
        while (offset < total) {
            int index = codec.dequeueInputBuffer(10000);
            if (index < 0) {
                // With no free input buffer, draining output lets the codec accept more; the loop
                // then retries the same offset.
                written = drain(out, written, 0);
                continue;
            }
            ByteBuffer in = codec.getInputBuffer(index);
            int size = Math.min(in.remaining(), total - offset);
            in.put(pcm, offset, size);
            codec.queueInputBuffer(index, 0, size, presentationUs, 0);
            // Advances by the duration of the bytes just queued: 4096 bytes of stereo 44100 Hz is
            // 4096 * 1000000 / 176400 = 23219 µs, truncated.
            presentationUs += size * 1000000L / (2L * channels * sampleRate);
            offset += size;
            // Zero timeout collects only output already waiting, so encoded bytes can lag the
            // input until a later call or flush.
            written = drain(out, written, 0);
        }
        return written;
    }

    /**
     * Ends the stream and writes what the encoder still holds.
     */
    public final int flush(byte[] out) {
        if (codec == null) {
            return -1;
        }
        int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            codec.queueInputBuffer(index, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        // Unlike encodeInterleaved this writes from offset 0 of out, and waits up to 10 ms per
        // output buffer until the end-of-stream one.
        return drain(out, 0, 10000);
    }

    public final int drain(byte[] out, int written, long timeoutUs) {
        while (true) {
            int index = codec.dequeueOutputBuffer(info, timeoutUs);
            if (index < 0) {
                // Other negative codes, such as an output format change, are skipped and the codec
                // is polled again.
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return written;
                }
                continue;
            }
            boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            // Codec-config buffers are left out, as the config travels through
            // getAudioSpecificConfig; a frame that would overflow out is released unwritten, so
            // out needs room for every frame plus 7 bytes each.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && written + info.size + 7 <= out.length) {
                writeAdtsHeader(out, written, info.size + 7);
                ByteBuffer data = codec.getOutputBuffer(index);
                data.position(info.offset);
                data.get(out, written + 7, info.size);
                written += info.size + 7;
            }
            // Every dequeued buffer goes back to the codec, written or not, or the codec would run
            // out of output buffers.
            codec.releaseOutputBuffer(index, false);
            if (end) {
                return written;
            }
        }
    }

    /**
     * Builds the 7-byte ADTS header without CRC: sync word and MPEG-4 marker, profile LC, rate
     * index, channel count, and the 13-bit frame length, which includes these 7 bytes.
     */
    public final void writeAdtsHeader(byte[] out, int pos, int frameLength) {
        out[pos] = (byte) 0xFF;
        out[pos + 1] = (byte) 0xF1;
        out[pos + 2] = (byte) ((1 << 6) | (rateIndex << 2) | (channels >> 2));
        out[pos + 3] = (byte) (((channels & 3) << 6) | (frameLength >> 11));
        // Frame length 371 splits into 0 in the low two bits here, 46 in the next byte, and 3 in
        // the top three bits of the byte after.
        out[pos + 4] = (byte) ((frameLength >> 3) & 0xFF);
        // These low five bits and the high six of the next byte set buffer fullness to all ones.
        out[pos + 5] = (byte) (((frameLength & 7) << 5) | 0x1F);
        out[pos + 6] = (byte) 0xFC;
    }

    public final void close() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }
}
