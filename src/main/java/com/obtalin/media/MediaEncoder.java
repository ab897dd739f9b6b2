/*
 * Encoder state plus the handler that does all encoding work; other threads only change state
 * under stateLock and post messages. Message 3 carries a PCM frame, which the handler splits into
 * frameBuffer-sized chunks and encodes one by one. It joins the output in outputData, copies it
 * into a pooled MediaData and hands that to the capture listener. It then returns every array and
 * holder to the pools. Message 4 delivers the encoder's flushed tail, closes it, clears the
 * MediaData pool and quits the thread. Messages 0, 1 and 2 only pass through the pool lock or log.
 */
package com.obtalin.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obtalin.util.StaticCachePool;
import com.utils.LogUtils;

public abstract class MediaEncoder {
    /**
     * 1 accepts frames, pauseEncode sets 2 and close sets 3. Writes happen under stateLock; the
     * record thread also reads it once unlocked as a quick check.
     */
    public int state;
    public Object stateLock;

    /**
     * MediaData holders shared by the record thread and the handler thread, both of which acquire
     * and release them.
     */
    public StaticCachePool pool;

    public HandlerThread thread;
    public EncoderHandler handler;
    /**
     * Receives encoded output; when null, frames are still encoded but the result is returned to
     * the pools unused.
     */
    public DirectAacAudioCapture capture;

    /**
     * Only a running encoder (state 1) pauses, to state 2; the handler is told with message 1.
     */
    public final void pauseEncode() {
        // The check and the change share stateLock with close and the record thread, so a pause
        // cannot interleave with them.
        synchronized (stateLock) {
            if (state == 1) {
                state = 2;
                handler.obtainMessage(1).sendToTarget();
            } else {
                LogUtils.logPrint("MediaEncoder", "pauseEncode error state:%d", state);
            }
        }
    }


    /**
     * Handles messages 0 to 4 on the given looper; owner gives typed access to the AAC encoder's
     * buffers, counter and native encoder.
     */
    public final class EncoderHandler extends Handler {
        public final AacAudioEncoder owner;

        public EncoderHandler(AacAudioEncoder owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            AacAudioEncoder encoder = owner;
            switch (msg.what) {
                // Cases 0, 1 and 2 do no encoding: 0 and 1 pass through the pool lock, and all
                // three log when a capture is attached.
                case 0:
                    encoder.flushPool();
                    if (encoder.capture != null) {
                        LogUtils.logDebug("BaseAacAudioCapture", "onReady");
                    }
                    break;
                case 1:
                    encoder.flushPool();
                    if (encoder.capture != null) {
                        LogUtils.logDebug("BaseAacAudioCapture", "onPause");
                    }
                    break;
                case 2:
                    if (encoder.capture != null) {
                        LogUtils.logDebug("BaseAacAudioCapture", "onStopped");
                    }
                    break;
                case 3: {
                    MediaData data = (MediaData) msg.obj;
                    // Lowered for every message 3, even with a null payload, which keeps
                    // pendingCount in step with the frames the record thread counted.
                    synchronized (encoder.countLock) {
                        encoder.pendingCount--;
                    }
                    if (data != null) {
                        StaticCachePool pool = encoder.pool;
                        byte[] encodedBuf = encoder.encodedBuffer;
                        byte[] frameBuf = encoder.frameBuffer;
                        // A zero-length frame skips encoding and is returned to the pools at once.
                        if (data.length > 0) {
                            encoder.outputData.length = 0;
                            // 每次读出的数据进行编码
                            int start = 0;
                            int encodedSize = 0;
                            do {
                                // Example: with a 4096-byte frameBuffer and 10000 input bytes, the
                                // chunks are 4096, 4096 and 1808. The last chunk is the remainder
                                // because a full one would pass data.length.
                                int bytes = frameBuf.length + start <= data.length ? frameBuf.length : data.length - start;
                                System.arraycopy(data.data, start, frameBuf, 0, bytes);
                                start += bytes;
                                // Samples per channel from 16-bit PCM: 4096 bytes stereo gives
                                // 4096/2/2 = 1024; a short last chunk counts only the bytes
                                // copied for it.
                                int sampleCount = bytes / 2 / encoder.channelCount;
                                // The return value is the count of bytes written to encodedBuf;
                                // zero or less appends nothing.
                                int encoded = encoder.encoder.encodeInterleaved(frameBuf, sampleCount, encodedBuf);
                                if (encoded > 0) {
                                    // The output of every chunk of one message is appended in
                                    // outputData.data at offset encodedSize.
                                    System.arraycopy(encodedBuf, 0, encoder.outputData.data, encodedSize, encoded);
                                    encodedSize += encoded;
                                }
                            } while (start < data.length);
                            encoder.outputData.length = encodedSize;
                            if (encodedSize > 0) {
                                // Copied into a pooled array sized encodedSize because outputData
                                // is reused by the next message and by the close flush.
                                MediaData output = (MediaData) pool.acquire();
                                output.data = encoder.obtainBuffer(encodedSize);
                                output.length = 0;
                                System.arraycopy(encoder.outputData.data, 0, output.data, 0, encoder.outputData.length);
                                output.length = encoder.outputData.length;
                                // 释放已编码的数据
                                encoder.releaseBuffer(data.data);
                                pool.release(data);
                                // From here data is the output holder, which the delivery step
                                // hands out and then releases.
                                data = output;
                            } else {
                                encoder.releaseBuffer(data.data);
                                pool.release(data);
                                data = null;
                            }
                        } else {
                            // 释放传入的数据
                            encoder.releaseBuffer(data.data);
                            pool.release(data);
                            data = null;
                        }
                        // 回调输出编码数据
                        if (data != null) {
                            if (encoder.capture != null) {
                                encoder.capture.deliverData(data);
                            }
                            // 释放已传出的数据
                            encoder.releaseBuffer(data.data);
                            encoder.pool.release(data);
                        }
                    }
                    break;
                }
                case 4:
                    if (encoder.capture != null) {
                        LogUtils.logDebug("BaseAacAudioCapture", "onClose");
                    }
                    // Cleared before the flush; the flushed tail is delivered straight from
                    // outputData, not through the pool.
                    encoder.pool.clear();
                    Log.e("AacAudioEncoder", "onEncodeClosed");
                    if (encoder.encoder != null) {
                        // flush writes the remaining encoded bytes into outputData.data and
                        // returns their count, which is delivered only when above zero.
                        encoder.outputData.length = encoder.encoder.flush(encoder.outputData.data);
                        if (encoder.outputData.length > 0 && encoder.capture != null) {
                            encoder.capture.deliverData(encoder.outputData);
                        }
                        encoder.encoder.close();
                        encoder.outputData.data = null;
                        encoder.tempData.data = null;
                        // With encoder null, a repeated message 4 skips the flush and close.
                        encoder.encoder = null;
                        encoder.outputData = null;
                        encoder.tempData = null;
                        encoder.flushPool();
                    }
                    // Ends the thread's looper, and messages still queued behind this one are
                    // dropped.
                    encoder.thread.quit();
                    break;
            }
        }
    }
}
