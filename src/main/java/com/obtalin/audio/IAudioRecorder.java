package com.obtalin.audio;

/**
 * Callback types for recorder stop and captured voice data.
 */
public interface IAudioRecorder {

    interface OnRecordStopListener {

        void onRecordStop(IAudioRecorder recorder);
    }

    interface OnVoiceOutputListener {

        /**
         * nSize is the count of valid bytes in szData, which may be longer.
         */
        void onVoiceOutput(int nSize, byte[] szData);
    }
}
