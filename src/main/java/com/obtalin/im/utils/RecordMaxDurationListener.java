/*
 * Ends a voice recording when MediaRecorder reports that the maximum duration was reached. It
 * clears the RecordButton's recording flags, stops recording through RecorderUtils and refreshes
 * the button. If a listener is set, it then hands it the recorded file path.
 */
package com.obtalin.im.utils;

import android.media.MediaRecorder;

import com.obtalin.im.widget.RecordButton;

public final class RecordMaxDurationListener implements MediaRecorder.OnInfoListener {
    public final RecordButton recordButton;

    public RecordMaxDurationListener(RecordButton recordButton) {
        this.recordButton = recordButton;
    }

    @Override
    public final void onInfo(MediaRecorder mr, int what, int extra) {
        // All other info codes are ignored.
        if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            RecordButton.log("onTimeOut");
            RecordButton button = recordButton;
            button.canSend = false;
            button.started = false;
            button.touchActive = false;
            RecordButton.log("stopRecord");
            RecorderUtils.stopRecording();
            button.changeState();
            if(button.hasListener()) {
                button.listener.onRecordFinished(60, button.recordFilePath);
            }
        }
    }
}
