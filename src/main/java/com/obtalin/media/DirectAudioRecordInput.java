/*
 * Reads PCM from the selected microphone on its own thread and hands each read to the AAC
 * encoder's handler. createRecord builds the recorder at 44100 Hz, toggles Bluetooth SCO when
 * needed and pins the preferred device. It reports constructor failures with a toast and a false
 * result instead of throwing. RecordThread starts recording and rebuilds the recorder when
 * routeChanged or sourceChanged is set. It copies each read into a pooled MediaData and posts it
 * as message 3. stopRecord clears the running flag and joins the thread, which stops the recorder
 * on exit; the capture's release can free it only after that.
 */
package com.obtalin.media;

import android.media.AudioDeviceInfo;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Process;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obtalin.AudioSourceManager;
import com.obtalin.R;
import com.obtalin.audio.AudioHelper;
import com.obtalin.audio.AudioRecordCompat;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

/**
 * 原始输入(麦克风)
 */
public class DirectAudioRecordInput implements IAudioRecordInput {
    /**
     * Size given to createRecord when the thread rebuilds the recorder; reads use buffer.length
     * instead.
     */
    public int bufferSize;
    public int audioFormat;
    public int channelConfig;
    /**
     * Either flag makes the record thread rebuild the recorder before its next read, and a
     * successful createRecord clears both.
     */
    public boolean routeChanged;
    public boolean sourceChanged;
    public byte[] buffer;
    public RecordThread recordThread;

    public AudioRecordCompat record;
    /**
     * Tracks whether this class has started Bluetooth SCO, so start and stop each run once per
     * change of switchEnabled.
     */
    public boolean echoCancelEnabled;
    public AcousticEchoCanceler echoCanceler;

    public DirectAacAudioCapture aacCapture;


    /**
     * Returns false after recording the exception and showing a toast. On failure record keeps its
     * previous value, which is null when the record thread calls this.
     */
    public final boolean createRecord(
            int audioSource, int channelConfig, int audioFormat, int bufferSizeInBytes) {
        try {
            AudioSourceManager asm = AudioSourceManager.getInstance();
            AudioDeviceInfo audioDeviceInfo = asm.getSelectedAudioInputDevice();
            // Toggled only for a Bluetooth SCO input device.
            if (audioDeviceInfo != null
                    && audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                if (asm.switchEnabled) {
                    if (!echoCancelEnabled) {
                        AudioHelper.startBluetoothSco();
                        echoCancelEnabled = true;
                    }
                } else {
                    if (echoCancelEnabled) {
                        AudioHelper.stopBluetoothSco();
                        echoCancelEnabled = false;
                    }
                }
            }
            // The sample rate is fixed at 44100 whatever the caller wants.
            record = new AudioRecordCompat(
                    audioSource, 44100, channelConfig, audioFormat, bufferSizeInBytes);
            // Only set when switchEnabled is on; audioDeviceInfo may be null here.
            if (asm.switchEnabled) {
                record.setPreferredDevice(audioDeviceInfo);
            }
            routeChanged = false;
            sourceChanged = false;
        } catch (IllegalArgumentException | UnsupportedOperationException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            FirebaseCrashlytics.getInstance().sendUnsentReports();
            TipHelper.showStringRes(R.string.audio_source_mic_create_error, Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    /**
     * Ends the record thread after its current read; the thread stops the recorder itself.
     */
    public final void stopRecord() {
        if (recordThread != null) {
            RecordThread thread = recordThread;
            thread.running = false;
            // recordThread is null from here on, which is the condition release checks before
            // freeing the recorder.
            recordThread = null;
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the thread may still be running when this returns
                // early.
                Thread.currentThread().interrupt();
            }
        }
    }

    public final class RecordThread extends Thread {
        /**
         * Volatile so the false written by stopRecord on another thread is seen by the loop.
         */
        public volatile boolean running = true;

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            try {
                record.startRecording();
            } catch (IllegalStateException e) {
                LogUtils.logPrint("cr.media", "startRecording failed");
                e.printStackTrace();
                // If recording cannot start, the thread ends without calling stop.
                return;
            }
            while (running) {
                // The old recorder is stopped and released before a new one is built; if the
                // rebuild fails, record is null and the thread ends.
                if (routeChanged || sourceChanged) {
                    record.stop();
                    record.release();
                    record = null;

                    // The source is read again from AudioSourceManager on each rebuild, while
                    // channels, format and buffer size come from this object's fields.
                    boolean ok = createRecord(
                            AudioSourceManager.getInstance().getAudioInputSource(),
                            channelConfig, audioFormat, bufferSize);
                    if (ok) {
                        record.startRecording();
                        LogUtils.logPrint("cr.media", "AudioSourceChanged SUCCESS");
                    } else {
                        LogUtils.logPrint("cr.media", "AudioSourceChanged FAILED");
                        return;
                    }
                }
                // n above zero is taken as the count of bytes filled; zero or a negative value
                // goes to the error branch.
                int n = record.read(buffer.length, buffer);
                if (n > 0) {
                    DirectAacAudioCapture capture = aacCapture;
                    if (capture != null && capture.encoding) {
                        AacAudioEncoder encoder = capture.encoder;
                        if (encoder != null) {
                            // Each posted frame gets its own empty extras array.
                            Object[] extras = new Object[0];
                            // Frames read while the encoder is not in state 1 are dropped and the
                            // loop reads again.
                            if (encoder.state != 1) {
                                continue;
                            }
                            synchronized (encoder.countLock) {
                                // 积压过多时隔帧丢弃
                                int count = encoder.pendingCount;
                                // Example: at 21 pending, the first read finds skipToggle false,
                                // flips it to true and is queued. The next read finds true, flips
                                // it back and is dropped. So only half the reads pass until the
                                // count falls to 20.
                                if (count > 20) {
                                    boolean skip = encoder.skipToggle;
                                    encoder.skipToggle = !skip;
                                    if (skip) {
                                        continue;
                                    }
                                }
                                // Counted here under countLock; the handler lowers it when it
                                // takes message 3.
                                count++;
                                encoder.pendingCount = count;
                            }
                            // State is rechecked under stateLock so nothing is posted after close
                            // has set state 3.
                            synchronized (encoder.stateLock) {
                                if (encoder.state == 1) {
                                    // The bytes are copied out of the shared read buffer because
                                    // the next read overwrites it while the handler works on its
                                    // own thread.
                                    MediaData data = (MediaData) encoder.pool.acquire();
                                    byte[] bytes = data.data = encoder.obtainBuffer(n);
                                    data.length = n;
                                    System.arraycopy(buffer, 0, bytes, 0, n);
                                    data.extras = extras;
                                    // The handler encodes the frame and returns its array and
                                    // holder to the pools.
                                    encoder.handler.obtainMessage(3, data).sendToTarget();
                                }
                            }
                        }
                    }
                } else {
                    // Only ERROR_INVALID_OPERATION ends the loop; other failures are logged and
                    // the read is tried again.
                    LogUtils.logDebug("cr.media", "read failed: %d", n);
                    if (n == AudioRecord.ERROR_INVALID_OPERATION) {
                        running = false;
                    }
                }
            }
            try {
                record.stop();
            } catch (IllegalStateException e) {
                LogUtils.logPrint("cr.media", "stop failed");
                e.printStackTrace();
            }
        }
    }
}
