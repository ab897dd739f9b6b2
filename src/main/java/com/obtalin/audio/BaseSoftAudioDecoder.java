/*
 * Base for software decoders that produce interleaved stereo samples, two bytes each, at a set
 * output rate. Subclasses open the source and return raw bytes; decode records the input format
 * and builds AudioInfo. read turns mono into stereo, passes data through a Resampler when input
 * and output rates differ, and writes the result back into the caller's byte buffer. Output the
 * resampler already holds is drained before any new raw data is read.
 */
package com.obtalin.audio;

import codec.AudioCodec;

public abstract class BaseSoftAudioDecoder implements AudioCodec {
    public int outputSampleRate = -1;
    public int inputSampleRate = -1;
    public float[] outputBuffer;
    public float[] monoBuffer;
    public int channelCount;
    public boolean endOfStream = false;
    public Resampler resampler = null;
    public AudioInfo audioInfo;
    public boolean released = false;
    public boolean opened;

    @Override
    public final boolean isEndOfStream() {
        return endOfStream;
    }

    @Override
    public final AudioInfo getAudioInfo() {
        return audioInfo;
    }

    /**
     * Fixes output at 44100 Hz. Called after decode it builds the resampler from the known input
     * rate; called before, inputSampleRate is still -1, so no resampler is made here and decode
     * creates it.
     */
    @Override
    public final void configureOutput() {
        if(inputSampleRate > 0 && inputSampleRate != 44100) {
            resampler = new Resampler(inputSampleRate, 44100, 2);
        } else {
            resampler = null;
        }
        outputSampleRate = 44100;
    }

    @Override
    public final boolean decode(String uri) {
        // An instance opens one source; opened stays true even when opening fails, so a failed
        // instance returns false on later calls.
        if(opened || uri == null) {
            return false;
        }

        endOfStream = false;
        opened = true;
        if(openSource(uri)) {
            inputSampleRate = getSampleRate();
            if(inputSampleRate > 0) {
                if(outputSampleRate > 0 && inputSampleRate != outputSampleRate) {
                    resampler = new Resampler(inputSampleRate, outputSampleRate, 2);
                }
                channelCount = getChannels();
                audioInfo = new AudioInfo();
                // Reports the output rate once configureOutput has run, otherwise the source's own
                // rate.
                audioInfo.sampleRate = outputSampleRate == -1 ? inputSampleRate : outputSampleRate;
                audioInfo.sampleFormat = 2;
                audioInfo.channels = 12;
                // Milliseconds times 1000, so duration is held in microseconds.
                audioInfo.duration = getDurationMs() * 1000L;
                return true;
            }
        }
        return false;
    }

    @Override
    public final int read(byte[] buffer) {
        if(released) {
            return endOfStream ? -1 : 0;
        }
        // Sized once from the first caller buffer at one float per two bytes; later calls reuse
        // it, so caller buffers should not grow.
        if(outputBuffer == null) {
            outputBuffer = new float[buffer.length / 2];
        }
        int result = 0;
        // Samples left in the resampler from earlier reads are returned before new raw data is
        // pulled.
        result = readResampled(buffer);
        if(result != 0) {
            return result;
        }
        int readSize, outsize = 0;
        // Mono reads half as many bytes because each mono sample becomes two after monoToStereo.
        // Example: 1024 mono bytes are 512 samples, then 1024 stereo floats and 2048 output bytes.
        final int maxsize = channelCount == 1 ? 1024 : 2048;
        readSize = readRaw(maxsize, buffer);
        int numSamples = readSize / 2;
        if(readSize > 0 && channelCount == 1) { // 单声道混合成立体声输出
            if(monoBuffer == null) {
                monoBuffer = new float[outputBuffer.length / 2];
            }
            AudioToolbox.bytesToFloats(buffer, monoBuffer, numSamples);
            AudioToolbox.monoToStereo(monoBuffer, outputBuffer, numSamples);
            numSamples *= 2;
        }
        if(readSize > 0) {
            if(resampler != null) {
                // 重采样
                if(channelCount != 1) {
                    // Mono input is already stereo floats in outputBuffer, so only stereo input
                    // needs converting here.
                    AudioToolbox.bytesToFloats(buffer, outputBuffer, numSamples);
                }
                resampler.offer(outputBuffer, numSamples);
                // Returns 0 when the resampler has nothing available yet, even though raw data was
                // read.
                outsize = readResampled(buffer);
            } else {
                if(channelCount == 1) {
                    AudioToolbox.floatsToBytes(outputBuffer, buffer, numSamples);
                    outsize = numSamples * 2;
                } else {
                    outsize = readSize; // 双声道直接输出
                }
            }
        }
        // End of stream is set only when readRaw reports -1 and this call produced nothing; a 0
        // return otherwise just means no data this time.
        if(readSize == -1 && outsize <= 0) {
            endOfStream = true;
        }
        return outsize;
    }

    public abstract int readRaw(int maxsize, byte[] outData);

    public abstract boolean openSource(String uri);

    public abstract int getChannels();

    public abstract int getSampleRate();

    public abstract int getDurationMs();

    public final int readResampled(byte[] buffer) {
        if(resampler != null) {
            final int available = resampler.available();
            if(available > 0) {
                // Takes at most 1024 floats and no more than outputBuffer holds; the byte count
                // returned is twice the sample count.
                int resampledSize = Math.min(available, 1024);
                resampledSize = Math.min(resampledSize, outputBuffer.length);
                resampledSize = resampler.receive(outputBuffer, resampledSize);
                AudioToolbox.floatsToBytes(outputBuffer, buffer, resampledSize);
                return resampledSize * 2;
            }
        }
        return 0;
    }

    @Override
    public void release() {
        released = true;
        if(resampler != null) {
            resampler.close();
            resampler = null;
        }
    }
}
