/*
 * Holds the buffers, the backlog counter and the native encoder that the encoding handler uses. It
 * also has helpers that take byte arrays from and return them to a size-indexed pool. The record
 * thread raises pendingCount and the handler lowers it, both under countLock.
 */
package com.obtalin.media;

import com.obtalin.util.DynamicCachePool;
import com.obtalin.video.AacEncoder;

public class AacAudioEncoder extends MediaEncoder {
    public int channelCount;

    // 缓存输入的数据包数量，如果数量太多会有延时
    public int pendingCount;
    public Object countLock;

    // 多次编码后的结果
    public MediaData outputData;
    public MediaData tempData;

    // 一次编码输入的内容
    public byte[] frameBuffer;
    // 一次编码输出的内容
    public byte[] encodedBuffer;

    public DynamicCachePool<byte[]> bufferPool;

    public AacEncoder encoder;
    /**
     * Flipped for each read while more than 20 frames are pending, so every second read is
     * dropped.
     */
    public boolean skipToggle;

    /**
     * 获取缓冲区
     *
     * @param capacity 需要的缓冲区大小
     * @return 缓冲区
     */
    public final byte[] obtainBuffer(int capacity) {
        return bufferPool.obtain(capacity);
    }

    /**
     * 释放缓冲区
     *
     * @param buffer 待释放的缓冲区
     */
    public final void releaseBuffer(byte[] buffer) {
        // Null and empty arrays are not pooled, and arrays go back with their full length rather
        // than the count of bytes used in them.
        if (buffer != null && buffer.length > 0) {
            bufferPool.release(buffer.length, buffer);
        }
    }

    /**
     * 与缓冲池的锁同步，不做其他处理
     */
    public final void flushPool() {
        DynamicCachePool pool = bufferPool;
        synchronized (pool.lock) {
        }
        synchronized (pool.lock) {
        }
    }

}
