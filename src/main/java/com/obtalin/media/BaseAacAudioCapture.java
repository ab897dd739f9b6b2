/*
 * Base for capture sources that forward AAC output from one encoder to one listener. close() first
 * lets the subclass free its input. It then sets the encoder state to 3 under stateLock and posts
 * message 4, so the handler thread flushes, closes the encoder and quits.
 */
package com.obtalin.media;

import com.utils.LogUtils;

/**
 * 底层实现接口
 * 实现不同的采集数据读取接口
 * 统一输出到一个输出接口
 */
public abstract class BaseAacAudioCapture implements IMediaEncoderListener {

    public OnAacAudioListener listener;
    public AacAudioEncoder encoder;

    /**
     * 释放输入端资源
     */
    public abstract void release();

    /**
     * 关闭释放资源
     */
    public final void close() {
        release();

        MediaEncoder mediaEncoder = encoder;
        if (mediaEncoder != null) {
            synchronized (mediaEncoder.stateLock) {
                int state = mediaEncoder.state;
                if (state != 3) {
                    mediaEncoder.state = 3;
                } else {
                    LogUtils.logPrint("MediaEncoder", "close error state:%d", state);
                }
                // Posted even when state was already 3, and while still holding stateLock.
                mediaEncoder.handler.obtainMessage(4).sendToTarget();
            }
            // Dropping the reference makes a second close skip the encoder entirely.
            encoder = null;
        }
    }

    /**
     * 输出到Listener
     */
    public final void deliverData(MediaData mediaData)  {
        if (listener != null) {
            listener.onAudioData(mediaData.length, mediaData.data);
        }
    }

    public interface OnAacAudioListener {
        void onAudioData(int len, byte[] encodedData);
    }
}
