/*
 * Fixed PCM encoding settings (two channels, 44100 sample rate, 1024 PCM length) held as
 * constants, which toString prints as a brace-wrapped summary.
 */
package com.obtalin.ktv.beans;

/**
 * 编码信息
 */
public class EncodeInfo {
    public final static int CHANNEL_NUM = 2; //声道数
    public final static int SAMPLERATE = 44100;
    public final static int PCM_LENGTH = 1024; //pcm 数据长度

    public EncodeInfo() {}

    @Override
    public final String toString() {
        return String.format("{ channel:%d, rate:%d, pcmlength:%d }",
                CHANNEL_NUM, SAMPLERATE, PCM_LENGTH);
    }
}
