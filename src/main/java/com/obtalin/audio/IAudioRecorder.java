/*
 * Contract for a recorder that can be started, stopped, seeked and told of audio device changes,
 * with callbacks for stopping and for each chunk of voice output.
 */
package com.obtalin.audio;

import android.media.AudioDeviceInfo;

public interface IAudioRecorder {
    void setMonitoring(boolean on);

    boolean start3();

    void stop();

    void seek(int position);

    void onDeviceChanged(AudioDeviceInfo info);

    interface OnRecordStopListener {

        void onRecordStop(IAudioRecorder recorder);
    }

    interface OnVoiceOutputListener {

        void onVoiceOutput(int nSize, byte[] szData);
    }
}
