/*
 * Capture source fed by a microphone input. Its release frees that input's echo canceler and
 * recorder, but only once the record thread is gone.
 */
package com.obtalin.media;

import android.media.audiofx.AudioEffect;

import com.utils.LogUtils;

/**
 * 直唱
 */
public class DirectAacAudioCapture extends BaseAacAudioCapture
        implements IAudioRecordInput.Listener {
    public DirectAudioRecordInput input;
    public boolean encoding;

    @Override
    public final void release() {
        DirectAudioRecordInput input = this.input;
        // A live record thread still reads from the recorder, so release does nothing until
        // stopRecord has cleared recordThread.
        if (input.recordThread != null) {
            LogUtils.logPrint("cr.media", "close() called before stop().");
            return;
        }
        if (input.record == null) {
            return;
        }
        AudioEffect echoCanceler = input.echoCanceler;
        if (echoCanceler != null) {
            echoCanceler.release();
            input.echoCanceler = null;
        }
        input.record.release();
        input.record = null;
    }

}
