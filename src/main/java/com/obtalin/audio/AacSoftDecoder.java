/*
 * Creates the MediaCodec decoder lazily on the first packet. open parses that packet's ADTS header
 * into a MediaFormat with a csd-0 config. decode then queues one packet per call and drains
 * whatever output is ready into the caller's array. close frees the codec; a later decode reopens
 * from that packet's header.
 */
package com.obtalin.audio;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.obtalin.video.AacEncoder;
import com.utils.LogUtils;

import java.nio.ByteBuffer;

/**
 * Decodes ADTS AAC packets (as AacEncoder makes them) to interleaved 16-bit PCM through the
 * platform's MediaCodec; the format is taken from the first packet's header.
 */
public class AacSoftDecoder {
    public MediaCodec codec;
    public int sampleRate;
    public int channels;
    public final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    /**
     * Whether the platform offers an AAC decoder.
     */
    public static boolean enabled() {
        // The probe uses a fixed 44100 Hz stereo format, so it says nothing about other rates or
        // channel counts.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        return new MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(format) != null;
    }

    /**
     * Returns the PCM bytes written to out, 0 when the decoder gave nothing yet, -1 on an invalid
     * packet.
     */
    public final int decode(byte[] in, int length, byte[] out) {
        if (codec == null && !open(in, length)) {
            return -1;
        }
        // Waits up to 10 ms for an input slot. If none frees up, the packet is not queued and the
        // call only drains output.
        int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            ByteBuffer buffer = codec.getInputBuffer(index);
            // A packet longer than the input buffer is cut to fit.
            int size = Math.min(length, buffer.remaining());
            buffer.put(in, 0, size);
            codec.queueInputBuffer(index, 0, size, 0, 0);
        }
        int written = 0;
        // Drains with a zero timeout until the codec has nothing ready. Format-change and other
        // negative indices are passed over.
        while ((index = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index >= 0) {
                int size = Math.min(info.size, out.length - written);
                ByteBuffer buffer = codec.getOutputBuffer(index);
                buffer.position(info.offset);
                buffer.get(out, written, size);
                written += size;
                codec.releaseOutputBuffer(index, false);
            }
        }
        return written;
    }

    public final boolean open(byte[] in, int length) {
        // An ADTS header needs at least 7 bytes and a sync word of twelve 1-bits across the first
        // byte and the top of the second.
        if (length < 7 || (in[0] & 0xFF) != 0xFF || (in[1] & 0xF0) != 0xF0) {
            return false;
        }
        // Example: in[2]=0x50 gives profile bits 01 and rateIndex (0x50>>2)&0xF = 4. in[3]=0x80
        // gives (in[3]>>6)&3 = 2, so channels = 2.
        int rateIndex = (in[2] >> 2) & 0xF;
        channels = ((in[2] & 1) << 2) | ((in[3] >> 6) & 3);
        // An index past the table's end is clamped to its last entry.
        sampleRate = AacEncoder.SAMPLE_RATES[Math.min(rateIndex, AacEncoder.SAMPLE_RATES.length - 1)];
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        // ADTS stores the profile minus one, while csd-0 needs the object type, hence +1. In the
        // example, bits 01 give 2.
        byte profile = (byte) (((in[2] >> 6) & 3) + 1);
        // The 2-byte config packs 5 bits of object type, 4 of rate index and 4 of channels. For
        // type 2, index 4 and 2 channels it is 0x12, 0x10.
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{(byte) ((profile << 3) | (rateIndex >> 1)), (byte) (((rateIndex & 1) << 7) | (channels << 3))}));
        try {
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, 0);
            codec.start();
            return true;
        } catch (Exception e) {
            LogUtils.logPrint("AacSoftDecoder", "open error:" + e);
            // Left null so the next decode tries to open again from its own packet.
            codec = null;
            return false;
        }
    }

    public final int getChannel() {
        return channels;
    }

    public final int getSamplerate() {
        return sampleRate;
    }

    public final void close() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }
}
