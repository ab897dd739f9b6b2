/*
 * Captures 16-bit mono PCM audio at 44100 Hz from the selected input. It can echo that audio to an
 * AudioTrack for monitoring, and it writes the audio to a file or hands it to a listener while
 * keeping it aligned with a music player's position. prepare() checks the output devices, sizes
 * the buffers and builds the recorder and the EchoPlayer. start3() then starts RecordThread, the
 * echo playback thread and, unless saving is disabled, SaveThread, which share audio through task
 * pools. RecordThread reads one buffer per pass, pads silence to close the gap to the music, runs
 * pitch detection and queues each buffer for saving or output and for echo. seek() and
 * onDeviceChanged() only set shared fields that the worker threads act on, and almost none of
 * those fields are guarded by locks.
 */
package com.obtalin.audio;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Process;
import android.os.SystemClock;
import android.widget.Toast;

import callback.BiConsumer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obtalin.AudioSourceManager;
import com.obtalin.R;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.ArrayPool;
import com.obtalin.template.OnCompletionListener;
import com.obtalin.util.TipHelper;
import com.utils.BaseThread;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class AudioRecorder4 implements IAudioRecorder {
    private static final String TAG = "AudioRecorder";

    /**
     * Called from recordCompletionListener after the recorder has been stopped and released.
     */
    public OnRecordStopListener recordStopListener = null;
    /**
     * When set, RecordThread hands every buffer, alignment silence included, to this listener
     * instead of SaveThread's queue, and SaveThread opens no file.
     */
    public OnVoiceOutputListener voiceOutputListener;
    /**
     * When true, RecordThread starts output without waiting on lock and skips both the music
     * alignment passes and pitch detection.
     */
    public boolean directOutput = false;

    /**
     * Rebuilt by createRecord and read by seek() on the caller's thread and by RecordThread;
     * several readers copy it into a local before checking it so that a concurrent null does not
     * land between the check and the use.
     */
    public AudioRecordCompat recordCompat = null;

    /**
     * When true, start3 creates no SaveThread and RecordThread skips pitch detection.
     */
    public final boolean saveDisabled;

    /**
     * Replaced in prepare() by the platform minimum for 44100 Hz mono 16-bit, or by 102400 if that
     * query fails; RecordThread sizes its read buffer from it.
     */
    public int bufferSize = 51200 * 4;
    /**
     * Set by prepare(); the monitoring echo is fed only while this and monitorEnabled are both
     * true.
     */
    public boolean externalDevice = false;
    public boolean monitorEnabled = false;

    /**
     * Set by start3 and by RecordThread, and cleared by stop() and when RecordThread finishes;
     * start3 refuses to start again while it is true.
     */
    public boolean running = false;

    public int sampleRate = -1;
    public int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int bufferMillis;// 读取缓冲的毫秒数（ms）

    public RecordThread recordThread = null;
    public SaveThread saveThread = null;

    public String filePath = "";

    /**
     * Wall-clock time at which RecordThread started the recorder; -1 before that and after a
     * recording ends.
     */
    public volatile long firstRecordMillis = -1;
    public EchoPlayer echoPlayer;
    public IMusicPlayer musicPlayer = null;
    /**
     * RecordThread clears this on entry and then idles in 10 ms sleeps for as long as it or
     * seeking is true.
     */
    public boolean pendingStart;

    /**
     * RecordThread waits on this monitor, with no timeout, before its first read when directOutput
     * is false, and it does not go on until some other code notifies it.
     */
    public final Object lock = new Object();

    /**
     * Set by seek(); while it is true, RecordThread idles before reading and SaveThread discards
     * queued audio.
     */
    public volatile boolean seeking;
    /**
     * Accumulates the scaled alignment gap in milliseconds when silencePadding is set, in place of
     * writing zero bytes.
     */
    public int paddedBytes = 0;
    /**
     * Makes the next RecordThread pass wait for the music to reach skipBytes before it restarts
     * the recorder.
     */
    public boolean skipPending;
    /**
     * Byte offset of the last seek target, computed in seek().
     */
    public int skipBytes;
    /**
     * While true, alignment gaps are only added to paddedBytes; RecordThread clears it once the
     * alignment passes are over.
     */
    public boolean silencePadding = false;

    /**
     * Either flag makes RecordThread tear down and rebuild the recorder after its next read;
     * createRecord clears both on success.
     */
    public boolean routeChanged = false;
    public boolean routeDirty = false;


    public AudioRecorder4() {
        this(false);
    }

    /**
     * Tracks whether Bluetooth SCO was started here, so that start and stop calls stay paired and
     * the record thread can stop SCO when it ends.
     */
    public boolean scoStarted = false;

    public AudioRecorder4(boolean saveDisabled) {
        this.saveDisabled = saveDisabled;
    }

    public final OnCompletionListener<Long> recordCompletionListener = new OnCompletionListener<Long>() {
        // Registered by start3 as RecordThread's completion listener. It drops the thread
        // references, stops and releases any recorder still held, reports the stop, then ends echo
        // playback and drops the EchoPlayer, so prepare() must run again before the next start3.
        // The argument must be a Long because it is cast without a check.
        @Override
        public final void onCompletion(Number task) {
            Long id = (Long) task;
            if (recordThread != null) {
                if (id == recordThread.getId()) {
                    recordThread = null;
                }
            }
            recordThread = null;
            saveThread = null;
            firstRecordMillis = -1;
            // The recorder is stopped only if it is still recording and released only if it is
            // initialized, matching the end of RecordThread, which normally has already nulled the
            // field.
            if (recordCompat != null) {
                if (isRecording()) {
                    recordCompat.stop();
                }
                if (isRecordInitialized()) {
                    recordCompat.release();
                }
                recordCompat = null;
            }
            if (recordStopListener != null) {
                recordStopListener.onRecordStop(AudioRecorder4.this);
            }

            if (echoPlayer != null) {
                echoPlayer.notifyWorker();
                if (echoPlayer.playbackThread != null) {
                    echoPlayer.playbackThread.isRunning = false;
                }
                echoPlayer = null;
            }

        }
    };

    /**
     * Stores the output path, fixes the capture settings and builds both the recorder and the echo
     * track; it takes AudioManager from the current top activity, so one must exist.
     */
    public final void prepare(String filePath) {
        this.filePath = filePath;

        AudioManager am = (AudioManager) ActivityManager.getInstance().getTopActivity()
                .getSystemService(Context.AUDIO_SERVICE);
        int usbCount = 0;
        if (am != null) {
            AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            // The loop stops at the first wired, Bluetooth SCO, A2DP or USB headset output, so
            // usbCount ends as 0 or 1 and covers all five types, not just USB.
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    usbCount++;
                    break;
                }
            }
        }
        externalDevice = usbCount > 0;
        sampleRate = 44100;
        channelConfig = AudioFormat.CHANNEL_IN_MONO;
        audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        // getMinBufferSize returns a negative error code when the settings are unsupported, and
        // the check below replaces it.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig,
                audioFormat);

        // Duration of one buffer at 2 bytes per mono sample; for example, 3584 bytes gives 3584000
        // / 88200 = 40 ms after integer division. RecordThread uses it to tell fresh reads from
        // stale ones after a seek.
        bufferMillis = bufferSize * 1000 / (sampleRate * 2);
        LogUtils.logPrint(TAG, "BufferSize:" + bufferSize + ",::" + bufferMillis);
        if (bufferSize < 0) {
            bufferSize = 1024 * 100;
        }

        int audioInputSource = AudioSourceManager.getInstance().getAudioInputSource();

        createRecord(audioInputSource, sampleRate, channelConfig, audioFormat, bufferSize);

        EchoPlayer player = new EchoPlayer();
        echoPlayer = player;
        player.sampleRate = sampleRate;
        // The echo track uses the same rate and format with mono output, and falls back to 10240
        // bytes if the size query fails.
        player.bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, audioFormat);
        if (player.bufferSize < 0) {
            player.bufferSize = 10240;
        }
        player.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                audioFormat, player.bufferSize, AudioTrack.MODE_STREAM);
        firstRecordMillis = -1;
    }

    /**
     * Starts or stops Bluetooth SCO to match the selected input and the switch setting, then
     * builds the recorder. Any exception is logged, reported to Crashlytics along with a push of
     * unsent reports, shown as a toast and turned into false. If the constructor is what throws,
     * recordCompat keeps its previous value, which is null during a route change.
     */
    public final boolean createRecord(int audioSource, int sampleRateInHz,
                                      int channelConfig, int audioFormat, int bufferSize) {
        try {
            AudioDeviceInfo device = AudioSourceManager.getInstance().getSelectedAudioInputDevice();
            if (device != null && device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                boolean sourceEnable = AudioSourceManager.getInstance().switchEnabled;
                if (sourceEnable) {
                    if (!scoStarted) {
                        AudioHelper.startBluetoothSco();
                        scoStarted = true;
                    }
                } else {
                    if (scoStarted) {
                        AudioHelper.stopBluetoothSco();
                        scoStarted = false;
                    }
                }
            }

            recordCompat = new AudioRecordCompat(audioSource, sampleRateInHz,
                    channelConfig, audioFormat, bufferSize);
            // The preferred device is applied only when the source switch is on; otherwise the
            // recorder is left on the platform's default routing.
            if (AudioSourceManager.getInstance().switchEnabled) {
                recordCompat.setPreferredDevice(device);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e);
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().sendUnsentReports();
            TipHelper.showStringRes(R.string.audio_source_mic_create_error, Toast.LENGTH_LONG);
            return false;
        }
        // Reached only on success, so a failed rebuild leaves the route flags set.
        routeChanged = routeDirty = false;
        return true;
    }

    public final boolean isRecordInitialized() {
        // Reads the field once into a local because RecordThread and the completion listener may
        // null it concurrently.
        AudioRecordCompat compat = recordCompat;
        if (compat != null) {
            AudioRecord record = compat.audioRecord;
            return record != null && record.getState() == AudioRecord.STATE_INITIALIZED;
        }
        return false;
    }

    @Override
    public final void setMonitoring(boolean b) {
        // The same flag decides whether RecordThread feeds the echo queue, which also needs an
        // external device.
        this.monitorEnabled = b;
        if (echoPlayer != null) {
            // Mutes unless monitoring is enabled on an external device.
            echoPlayer.muted = !b || !externalDevice;
        }
    }

    public final boolean isRecording() {
        // Not stopped means recording here, since AudioRecord reports only those two recording
        // states.
        AudioRecordCompat compat = recordCompat;
        if (compat != null) {
            AudioRecord record = compat.audioRecord;
            return record != null && record.getState() == AudioRecord.STATE_INITIALIZED
                    && record.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED;
        }
        return false;
    }

    /**
     * 开始录音
     */
    @Override
    public final boolean start3() {
        // Needs a prior prepare(), because echoPlayer is dereferenced without a check. It starts
        // the record thread, then the echo track and its playback thread, registers the player on
        // the EventBus and, unless saving is disabled, starts the save thread; it returns false
        // with no effect when already running.
        if (running) {
            return false;
        }
        System.currentTimeMillis();
        recordThread = new RecordThread();
        recordThread.completionListener = recordCompletionListener;
        recordThread.start();
        EchoPlayer player = echoPlayer;
        AudioTrack track = player.audioTrack;
        // play() is called only on an initialized track that is not already playing.
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED
                && player.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            player.audioTrack.play();
        }
        (player.playbackThread = player.new PlaybackThread()).start();
        EventBus.getDefault().register(player);
        if (!saveDisabled) {
            saveThread = new SaveThread();
            saveThread.start();
            LogUtils.logPrint(TAG, "mEchoPlayer.start");
        }
        running = true;
        return true;
    }

    /**
     * Only lowers flags. Each worker leaves its loop at its next check and RecordThread releases
     * the recorder itself, so this returns before recording has actually ended; SaveThread still
     * drains its queue before closing the file.
     */
    @Override
    public final void stop() {
        if (running) {
            running = false;
            if (recordThread != null) {
                recordThread.isRunning = false;
            }
            if (saveThread != null) {
                saveThread.isRunning = false;
            }
            if (echoPlayer != null) {
                echoPlayer.notifyWorker();
                if (echoPlayer.playbackThread != null) {
                    echoPlayer.playbackThread.isRunning = false;
                }
            }
        }
    }

    /**
     * Runs the capture loop at urgent-audio priority. Before the loop it starts the music player,
     * may wait on lock, starts the recorder and stamps firstRecordMillis. Each pass reads one
     * buffer, aligns it to the music and routes it to pitch detection, output and echo, and after
     * the loop the thread releases what it holds.
     */
    public final class RecordThread extends BaseThread {
        @Override
        public final void runTask() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            AudioRecorder4.this.running = true;
            long curBytes = 0;
            int size = bufferSize;
            byte[] buffer = ArrayPool.getInstance().obtainBytes(size);
            boolean outputReady = directOutput;
            pendingStart = false;
            // musicPlayer must be set before start3, since it is used here without a null check.
            musicPlayer.start();
            if (!outputReady) {// 异步输出，等待通知后再输出
                try {
                    synchronized (lock) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                outputReady = true;
            }
            AudioRecordCompat startCompat = recordCompat;
            if (startCompat != null) {
                AudioRecord record = startCompat.audioRecord;
                if (record != null && record.getState() == AudioRecord.STATE_INITIALIZED
                        && record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    recordCompat.startRecording();
                }
            }
            firstRecordMillis = System.currentTimeMillis();
            LogUtils.logPrint(TAG, "mFirstRecordMillis:" + firstRecordMillis);
            PitchDetector pitchDetector = new PitchDetector(sampleRate, 1);
            // Backdated by 200 ms so that the first buffer passes the 30 ms pitch throttle.
            long lastPitchTimeMillis = System.currentTimeMillis() - 200;
            float lastPitch = 0;
            // Counts alignment passes: starting from 0, the next three passes align with factors
            // 0.8, 0.6 and 0.5. Setting it to -5 after a restart first adds five passes without
            // alignment (-4 through 0) before those three.
            int init = 0;
            while (isRunning) {
                if (buffer.length != size) {
                    buffer = ArrayPool.getInstance().obtainBytes(size);
                }
                // The whole buffer is converted for pitch detection, so zeroing keeps the bytes
                // past a short read from holding the previous pass's samples.
                Arrays.fill(buffer, (byte) 0);
                while ((seeking || pendingStart) && isRunning) {
                    SystemClock.sleep(10);
                }

                int read;
                if (skipPending) {// 快进
                    sampleRate = 44100;
                    // getPlayState() doubled is compared with skipBytes as a byte count.
                    int playState = musicPlayer.getPlayState() * 2;
                    int skipCount = skipBytes;
                    LogUtils.logPrint(TAG, "bytes:%d, skipCount: %d", playState, skipCount);
                    // 等待音乐播放到快进位置
                    while (playState < skipCount && isRunning) {
                        SystemClock.sleep(20);
                        playState = musicPlayer.getPlayState() * 2;
                    }

                    LogUtils.logPrint(TAG, "bytes:%d, skipCount: %d", playState, skipCount);
                    if (!isRunning) {
                        break;
                    }
                    // 再延迟20ms
                    SystemClock.sleep(20);
                    if (recordCompat == null) {
                        break;
                    }
                    // seek() stopped the recorder, so it is restarted only once the music has
                    // reached the target.
                    recordCompat.startRecording();

                    // 读取到耗时接近缓冲时长的数据为止；耗时很短说明读的是旧缓冲，重新计数
                    int attempts = 0;
                    // Worked case with bufferMillis at 40: reads taking 0 ms or 1 ms reset
                    // attempts; one taking 15 ms counts as attempt 1 and retries; one taking 42 ms
                    // ends the loop with temp at 42. The loop also ends after three counted
                    // attempts, on a non-positive read, or when the recorder is gone.
                    int temp = 0;
                    read = 0;
                    while (true) {
                        if (attempts < 3) {
                            long beginTime = System.currentTimeMillis();
                            AudioRecordCompat compat = recordCompat;
                            if (compat != null) {
                                int n = compat.read(buffer.length, buffer);
                                if (n > 0) {// 有数据
                                    temp = (int) (System.currentTimeMillis() - beginTime);
                                    LogUtils.logPrint(TAG, "recordTime :" + temp + ", n::" + n);
                                    attempts++;
                                    read = n;
                                    if (temp <= 1) {
                                        attempts = 0;
                                        continue;
                                    }
                                    if (temp < bufferMillis) {
                                        continue;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // The byte count restarts at the seek target, so the capture clock matches the
                    // music position.
                    curBytes = skipCount;
                    skipPending = false;

                    // If even the last read was shorter than one buffer's duration, its data is
                    // dropped and the pass ends here; either way the alignment passes start over.
                    if (temp < bufferMillis) {
                        init = -5;
                        continue;
                    }

                    curBytes = read + curBytes;
                    init = -5;
                } else {
                    if (recordCompat == null) {
                        break;
                    }
                    AudioRecord record = recordCompat.audioRecord;
                    // A recorder found stopped, for example by seek(), is restarted after 20 ms
                    // and alignment starts over, unless it has been released in the meantime,
                    // which ends the loop.
                    if (record == null || record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {// 应该停止
                        SystemClock.sleep(20);
                        if (!isRecordInitialized()) {
                            break;
                        }
                        recordCompat.startRecording();
                        LogUtils.logPrint(TAG, "stop over");
                        init = -5;
                        continue;
                    }
                    AudioRecordCompat compat = recordCompat;
                    AudioRecord current = compat != null ? compat.audioRecord : null;
                    if (current != null && current.getState() == AudioRecord.STATE_INITIALIZED &&//初始化成功
                            current.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {//正在录音
                        // 从MIC保存数据到缓冲区
                        read = recordCompat.read(buffer.length, buffer);
                        if (read > 0) {
                            curBytes += read;
                        }

                        // The buffer just read is still output below. On a failed rebuild
                        // recordCompat stays null, so the next pass leaves the loop at the null
                        // check above.
                        if (routeDirty || routeChanged) {
                            recordCompat.stop();
                            recordCompat.release();
                            recordCompat = null;
                            int audioInputSource = AudioSourceManager.getInstance().getAudioInputSource();
                            if (createRecord(audioInputSource, sampleRate, channelConfig, audioFormat, bufferSize)) {
                                recordCompat.startRecording();
                                LogUtils.logPrint(TAG, "AudioSourceChanged SUCCESS");
                            } else {
                                LogUtils.logPrint(TAG, "AudioSourceChanged FAILED");
                            }
                        }
                    } else {
                        read = 0;
                    }
                }

                long time = System.currentTimeMillis();
                // Wall time at which capture would have begun, given curBytes bytes of 16-bit mono
                // audio at 44100 Hz; for example, 88200 bytes puts it 1000 ms before now.
                long captureStartTime = time - 1000 * curBytes / 2 / 44100;
                if (init < 3 && !directOutput) {
                    init++;
                    if (init > 0) {
                        // playState * 10 / 441 turns music samples into milliseconds, so delta is
                        // how far the recording lags the music. Worked case: music at 44100
                        // samples is 1000 ms and recording at 79380 bytes is 900 ms, so delta =
                        // (time - 900) - (time - 1000) = 100 ms.
                        int delta = (int) (captureStartTime - (time - musicPlayer.getPlayState() * 10 / 441));
                        // Gaps of 10 ms or less are ignored, and each pass fills only a fraction
                        // of the measured gap, shrinking from 80% to 60% to 50%.
                        if (delta > 10) {
                            int index;
                            if (init == 1) {
                                index = (int) (AudioHelper.millisToBytes(sampleRate, 1, delta) * 0.8f);
                                if (silencePadding) {
                                    paddedBytes += (int) (delta * 0.8f);
                                }
                            } else if (init == 2) {
                                index = (int) (AudioHelper.millisToBytes(sampleRate, 1, delta) * 0.6f);
                                if (silencePadding) {
                                    paddedBytes += (int) (delta * 0.6f);
                                }
                            } else {
                                index = (int) (AudioHelper.millisToBytes(sampleRate, 1, delta) * 0.5f);
                                if (silencePadding) {
                                    paddedBytes += (int) (delta * 0.5f);
                                }
                            }

                            // Rounded up to an even count so that padding never splits a 16-bit
                            // sample.
                            if (index % 2 == 1) {
                                index = index + 1;
                            }
                            // The padding counts as captured audio, so the next pass measures a
                            // smaller gap.
                            curBytes += index;

                            if (!silencePadding) {// 补静音数据
                                byte[] temp = new byte[index];
                                Arrays.fill(temp, (byte) 0);
                                if (voiceOutputListener == null) {
                                    if (saveThread != null) {
                                        saveThread.taskPool.obtainTask(index, temp);
                                    }
                                } else {
                                    voiceOutputListener.onVoiceOutput(index, temp);
                                }
                            }

                            LogUtils.logPrint(TAG, "time: %d, sssL: %d, bitLength:%d, recordTime: %d, ms: %d",
                                    captureStartTime, musicPlayer.getPosition(), index,
                                    (time - captureStartTime), delta);
                        }
                        LogUtils.logPrint(TAG, "time: %d, sssL: %d, recordTime: %d, num:: %d, ms: %d", captureStartTime,
                                musicPlayer.getPosition(), (time - captureStartTime), init, delta);
                    }
                } else if (silencePadding) {
                    silencePadding = false;
                }

                if (read > 0) {
                    if (!saveDisabled && !directOutput) {// 正常录音
                        // Two bytes per 16-bit sample.
                        int bufferReadSampleLength = read / 2;
                        // 音调测试
                        time = System.currentTimeMillis();
                        // Pitch is sampled at most once every 30 ms.
                        if (time - lastPitchTimeMillis >= 30) {
                            float[] floatBuffer = AudioToolbox.bytesToFloatArray(buffer);
                            pitchDetector.offer(floatBuffer, bufferReadSampleLength);
                            float newPitch = pitchDetector.getPitch();
                            // The listener gets the previous and new pitch, each multiplied by 100
                            // and truncated to int, and only when the value changed.
                            if (lastPitch != newPitch) {
                                if (pitchListener != null) {
                                    pitchListener.accept((int) (100 * lastPitch), (int) (100 * newPitch));
                                }
                            } else {
                                newPitch = lastPitch;
                            }
                            ArrayPool.getInstance().recycleFloats(floatBuffer);
                            lastPitch = newPitch;
                            lastPitchTimeMillis = time;
                        }
                    }
                    if (outputReady) {
                        if (voiceOutputListener == null) {
                            if (saveThread != null) {
                                saveThread.taskPool.obtainTask(read, buffer);
                            }
                        } else {
                            voiceOutputListener.onVoiceOutput(read, buffer);
                        }
                    }

                    // Echo is fed only when there is an external output device and monitoring is
                    // on.
                    if (echoPlayer != null && externalDevice && monitorEnabled) {
                        echoPlayer.notifyWorker();
                        echoPlayer.taskPool.obtainTask(read, buffer);
                    }
                }
            }
            // Cleanup runs however the loop ended: it stops echo playback, stops and releases the
            // recorder, clears running, ends SCO if it was started here, and returns the buffer to
            // the pool.
            pitchDetector.close();
            Arrays.fill(buffer, (byte) 0);
            if (echoPlayer != null) {
                echoPlayer.notifyWorker();
                if (echoPlayer.playbackThread != null) {
                    echoPlayer.playbackThread.isRunning = false;
                }
            }

            if (isRecording()) {
                recordCompat.stop();
            }

            if (isRecordInitialized()) {
                recordCompat.release();
            }
            recordCompat = null;
            AudioRecorder4.this.running = false;

            if (scoStarted) {
                scoStarted = false;
                AudioHelper.stopBluetoothSco();
            }
            ArrayPool.getInstance().recycleBytes(buffer);
        }
    }

    /**
     * Called on RecordThread with the previous and new pitch, each multiplied by 100.
     */
    public BiConsumer<Integer, Integer> pitchListener = null;


    /**
     * Has no effect unless a record thread exists. It stops the recorder so that RecordThread
     * stalls, sets seeking, and converts the position in milliseconds into the byte offset used by
     * both the record thread (skipBytes) and the save thread (seekPosition).
     */
    @Override
    public final void seek(int position) {
        if (recordThread != null) {
            try {
                if (isRecording()) {
                    recordCompat.stop();
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, e);
            }
            seeking = true;
            skipBytes = (int) AudioHelper.millisToBytes(sampleRate, 1, position);
            long seekPosition = AudioHelper.millisToBytes(this.sampleRate, 1, position);
            if (saveThread != null) {
                saveThread.seekPosition = seekPosition;
            }
        }
    }

    /**
     * Writes queued audio to filePath through a single RandomAccessFile, or only drains the queue
     * when a voice output listener is set.
     */
    public final class SaveThread extends BaseThread {
        /**
         * Filled by RecordThread; each task is polled and recycled here.
         */
        public final AudioTaskPool taskPool = new AudioTaskPool();
        public File recordFile;
        /**
         * Bytes written so far; a seek resets it to the target offset.
         */
        public long recordSize = 0;
        /**
         * Pending file offset set by seek(); 0 means none is pending.
         */
        public long seekPosition;

        /**
         * An existing file at filePath is deleted and recreated. A createNewFile failure is only
         * logged because opening in "rw" mode creates the file anyway, while a failure to open
         * ends the thread with nothing written.
         */
        @Override
        public final void runTask() {
            // 保存录音文件
            RandomAccessFile recordRandomAccessFile;
            if (voiceOutputListener == null) {
                // 新建一个数据文件
                File saveFile = new File(filePath);
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                try {
                    saveFile.createNewFile();
                } catch (IOException e) {
                    LogUtils.logErrorWithStack(TAG, e, "createRecordFile error:" + filePath);
                }

                this.recordFile = saveFile;
                try {
                    recordRandomAccessFile = new RandomAccessFile(saveFile, "rw"); // 建立一个可存取文件

                } catch (Exception e) {// 捕获错误消息
                    LogUtils.logError(TAG, e);
                    return; // 结束方法执行
                }
            } else {
                recordRandomAccessFile = null;
            }

            // Keeps running after stop until the queue is empty, so audio already queued still
            // reaches the file.
            while (isRunning || !taskPool.tasks.isEmpty()) {
                // A pending seek drops queued audio and moves the write position. If the file is
                // shorter, it is extended, which the platform fills with zeros as silence. In
                // listener mode there is no file, so only the queue is dropped.
                if (seekPosition > 0) {
                    taskPool.clearTasks();
                    try {
                        if (recordRandomAccessFile != null && recordRandomAccessFile.length() < seekPosition) {
                            recordRandomAccessFile.setLength(seekPosition);
                            recordRandomAccessFile.seek(seekPosition);
                            LogUtils.logDebug(TAG, "skip after:" + recordRandomAccessFile.length());
                            recordSize = seekPosition;
                        } else if (recordRandomAccessFile != null && seekPosition > 0) {
                            recordRandomAccessFile.seek(seekPosition);
                            recordSize = seekPosition;
                        }
                        seekPosition = 0;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (seeking) {
                    taskPool.clearTasks();
                    continue;
                }

                int size = taskPool.size();
                if (size > 0) {
                    // Logs the backlog when more than five buffers are waiting.
                    if (size > 5)
                        LogUtils.logInfo(TAG, "SaveThread.mAudioTaskPool.size() => " + size);
                    AudioTaskPool.AudioTask task = taskPool.pollTask();
                    byte[] data = task.data;
                    int read = task.length;
                    // 数据保存到文件中

                    if (data != null && data.length > 0 && recordRandomAccessFile != null &&
                            read > 0) {
                        // Tasks that are empty or have a non-positive length are recycled without
                        // being written, and so is every task in listener mode.
                        try {
                            recordRandomAccessFile.write(data, 0, read);// 写入文件
                            recordSize += read;
                        } catch (Exception e) {
                            LogUtils.logError(TAG, e);
                        }
                    }
                    taskPool.recycleTask(task);
                } else {
                    SystemClock.sleep(10);
                }
            }
            if (recordRandomAccessFile != null) {
                try {
                    recordRandomAccessFile.close();
                } catch (Exception e) {
                    LogUtils.logError(TAG, e);
                }
            }

            // Logs the bytes counted next to the file's length on disk.
            LogUtils.logPrint(TAG, "record total => " + recordSize + ":::"
                    + (recordFile != null ? recordFile.length() : 0));
        }
    }

    /**
     * Any device change sets routeChanged, so RecordThread rebuilds the recorder after its next
     * read. A Bluetooth SCO device starts SCO each time it is reported; any other device, or none,
     * stops SCO only if it was started here.
     */
    @Override
    public final void onDeviceChanged(AudioDeviceInfo info) {
        routeChanged = true;
        if (info != null) {
            if (info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                AudioHelper.startBluetoothSco();
                scoStarted = true;
            } else if (scoStarted) {
                scoStarted = false;
                AudioHelper.stopBluetoothSco();
            }
        } else if (scoStarted) {
            scoStarted = false;
            AudioHelper.stopBluetoothSco();
        }
    }
}
