package com.obtalin.ktv.beans;

/**
 * 用户声音
 */
public class UserVoice {
    /**
     * length may be less than pcmData.length.
     */
    public int length; //数据的长度
    public byte[] pcmData; //声音的数据
}
