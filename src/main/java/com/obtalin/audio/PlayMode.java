package com.obtalin.audio;

/**
 * @描述 播放时的线程模式
 */
public enum PlayMode {
    /**
     * native线程播放模式
     */
    NDK_MODE,
    /**
     * JAVA层播放模式
     */
    SYS_MODE
}
