/*
 * Runs a microphone loopback test on a worker thread, recording 44.1 kHz mono 16-bit PCM from the
 * fragment's selected source and writing each chunk straight to an AudioTrack while testRunning
 * stays true. The fragment's source-changed and headset-changed flags make the loop reopen the
 * recorder. Afterwards it releases the audio objects and resets the fragment's state on the main
 * thread.
 */
package com.obtalin.listeners;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.fragments.MicSelectorFragment;
import com.utils.LogUtils;

public final class MicTestTask implements Runnable {
    public final MicSelectorFragment micFragment;

    public MicTestTask(MicSelectorFragment micSelectorFragment) {
        micFragment = micSelectorFragment;
    }

    @Override
    public final void run() {
        LogUtils.logPrint("MicSelectorFragment", "run start!");
        // Urgent audio priority, so playback keeps up.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // A negative minimum size is an error code, so a fixed 10240-byte size is used in its
        // place.
        int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize < 0) {
            LogUtils.logPrint("MicSelectorFragment", "AudioRecord getMinBufferSize error -1, set to 10240");
            minBufferSize = 10240;
        }
        int minOutBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minOutBufferSize < 0) {
            LogUtils.logPrint("MicSelectorFragment", "AudioTrack getMinBufferSize error -1, set to 10240");
            minOutBufferSize = 10240;
        }
        LogUtils.logPrint("MicSelectorFragment", "run minInBufferSize:" + minBufferSize + "," + "minOutBufferSize:" + minOutBufferSize);
        // Each read asks for half the recorder's minimum size; for example, 3584 bytes gives
        // 1792-byte chunks.
        byte[] buffer = new byte[(minBufferSize / 2)];
        // startRecording is expected to set micFragment.audioRecord. When it returns false,
        // nothing is played and the task goes straight to resetting the UI.
        if (MicSelectorFragment.startRecording(micFragment, micFragment.currentAudioSource, minBufferSize)) {
            // Stream mode, so play can start before data is written.
            micFragment.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minOutBufferSize, AudioTrack.MODE_STREAM);
            micFragment.audioRecord.startRecording();
            micFragment.audioTrack.play();
            // Plays the recorded input straight back until the test is stopped.
            while (micFragment.testRunning) {
                // A source or headset change tears down the recorder and opens a new one with the
                // current source, keeping the same AudioTrack. If reopening fails, the loop ends.
                if (micFragment.audioInputSourceChanged || micFragment.headsetChanged) {
                    micFragment.audioRecord.stop();
                    micFragment.audioRecord.release();
                    micFragment.audioRecord = null;
                    if (MicSelectorFragment.startRecording(micFragment, micFragment.currentAudioSource, minBufferSize)) {
                        micFragment.audioRecord.startRecording();
                        LogUtils.logPrint("MicSelectorFragment", "AUDIO SOURCE CHANGED SUCCESS");
                    } else {
                        LogUtils.logPrint("MicSelectorFragment", "AUDIO SOURCE CHANGED FAILED");
                        break;
                    }
                }
                int read = micFragment.audioRecord.read(buffer.length, buffer);
                // Only positive counts are written; zero or negative results are skipped.
                if (read > 0) {
                    micFragment.audioTrack.write(buffer, 0, read);
                }
            }
            LogUtils.logPrint("MicSelectorFragment", "run end!");
            // Bluetooth SCO is switched off only when the fragment recorded that it started it.
            if (micFragment.bluetoothScoStarted) {
                micFragment.audioManager.setBluetoothScoOn(false);
                micFragment.audioManager.stopBluetoothSco();
            }
            // The two releases are wrapped separately, so a failure on the recorder still lets the
            // track be stopped. After a failed reopen the recorder is null, and the resulting
            // exception is caught here.
            try {
                micFragment.audioRecord.stop();
                micFragment.audioRecord.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                micFragment.audioTrack.stop();
                micFragment.audioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.logPrint("MicSelectorFragment", "run error!");
        }
        // The flag and button text are reset on the main thread, and this also runs when recording
        // never started.
        AppApplication.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                micFragment.testRunning = false;
                micFragment.testButton.setText(R.string.audio_source_test_start);
            }
        });
    }
}
