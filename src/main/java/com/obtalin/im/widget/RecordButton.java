/*
 * Press-and-hold voice recording button. A press first asks for the record-audio permission; once
 * that is granted, that press and any later one drive a shared static MediaRecorder held in
 * RecorderUtils. startRecord stops shared playback, takes transient audio focus, starts an AAC
 * take in an MPEG-4 container, and arms a timer that begins a 10-second countdown 50 seconds in.
 * Dragging the finger more than 50 px above or below the button cancels the take, and coming back
 * re-arms it. Releasing either discards the take, defers the stop by one second when it is under
 * minDuration, or stops it and reports whole seconds and the file path to the
 * OnStateChangeListener.
 */
package com.obtalin.im.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.FragmentActivity;

import com.obtalin.R;
import com.obtalin.im.utils.MediaPlayerUtils;
import com.obtalin.im.utils.RecordMaxDurationListener;
import com.obtalin.im.utils.RecorderUtils;
import com.obtalin.im.utils.VoicePathUtils;
import com.obtalin.util.ActivityUtils;
import com.obtalin.util.EventNotify;
import com.obtalin.util.PermissionUtils;
import com.utils.LogUtils;

/**
 * Description: 录制语音的Button
 */
public class RecordButton extends Button implements View.OnTouchListener,
        RecorderUtils.OnRecordTimeOutListener,
        RecorderUtils.OnDecibelCallBack,
        PermissionUtils.OnPermissionHandlerListener {
    private static final String TAG = "RecordButton";

    public static void log(String log) {
        LogUtils.logDebug(TAG, log);
    }

    /**
     * Shortest accepted take in milliseconds; a release earlier than this takes the too-short path
     * in onTouch.
     */
    public final long minDuration = 1000;

    /**
     * touchActive gates ACTION_MOVE handling and is cleared when the recorder fails to start;
     * started is set by startRecord and cleared on release, and a move with touchActive set and
     * started clear calls startRecord again.
     */
    public boolean touchActive = false;
    public boolean started = false;
    public String filePath; // 保存文件的路径
    public String recordFilePath; // 本次录制保存的文件
    /**
     * Unlike the static RecorderUtils.recording, this goes false on a move out of the send area
     * while the recorder itself keeps running.
     */
    public boolean recording; // 是否正在录制
    /**
     * Set on each start and on moving back in, cleared on moving out or when the recorder fails;
     * on release it selects the discard branch.
     */
    public boolean canSend;

    public final String normalText;
    public final String upText;

    /**
     * startTime anchors the take length and the countdown; lastTickTime starts equal to it, so the
     * first tick at 50 s already sees a full elapsed second.
     */
    public long startTime = 0;
    public long lastTickTime = 0;
    /**
     * timerRunning keeps the handler loop alive; timedOut stops it after the last countdown tick
     * or on release.
     */
    public boolean timerRunning;
    public boolean timedOut;
    /**
     * Countdown loop: the first message is posted 50 s after the start, then each message reposts
     * itself with no delay, so it polls continuously while timerRunning holds.
     */
    public final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (timerRunning) {
                long tickTime = System.currentTimeMillis();
                // With lastTickTime equal to startTime, a first tick at 50.2 s gives seconds 50
                // and tickSeconds 50, so it reports 10 remaining; later reports need a whole
                // second since the previous one.
                int seconds = (int) ((tickTime - startTime) / 1000);
                int tickSeconds = (int) ((tickTime - lastTickTime) / 1000);
                if (seconds >= 50 && seconds <= 60 && tickSeconds > 0) {
                    // Without a listener neither lastTickTime nor timedOut changes here, so the
                    // loop runs until the release removes its messages.
                    if (hasListener()) {
                        lastTickTime = tickTime;
                        int remain = 60 - seconds;
                        listener.onCountdown(remain);
                        if (remain == 0) { // 达到最大时间 强制结束录制
                            timedOut = true;
                        }
                    }
                }
                if (!timedOut) {
                    handler.sendEmptyMessage(0);
                } else {
                    timerRunning = false;
                }
            }

            return true;
        }
    });

    public final boolean hasListener() {
        return listener != null;
    }

    public OnStateChangeListener listener;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(this);
        // Default directory; recordFilePath appends the file name to it with no separator, so the
        // directory string needs a trailing one.
        filePath = VoicePathUtils.getInstance().chatVoiceDir;

        Resources res = getResources();
        normalText = res.getString(R.string.im_touch_speak);
        upText = res.getString(R.string.im_up_end);

        // The text comes from the shared recording flag, so a button created while another records
        // shows the release text.
        changeState();
    }

    public final void changeState() {
        log("changeState : " + RecorderUtils.recording);
        if (RecorderUtils.recording) {
            setText(upText);
        } else {
            setText(normalText);
        }
    }

    /**
     * Read by the next startRecord; a take already in progress keeps its path.
     */
    public void setFilePath(String path) {
        filePath = path;
    }

    public void setOnStateChangeListener(OnStateChangeListener l) {
        listener = l;
    }

    public boolean permissionPending, permissionRequesting;

    /**
     * Called on a press once permission is granted, from onPermissionGranted, and from a move with
     * started clear; a call while the shared recorder is recording stops that take first.
     */
    public final void startRecord() {
        // Stops any voice message playing on the shared player so playback and recording do not
        // overlap.
        if (MediaPlayerUtils.isPlaying() && MediaPlayerUtils.player != null) {
            try {
                MediaPlayerUtils.player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        try {
            // The request result and any exception are ignored; recording starts whether or not
            // focus is granted.
            am.requestAudioFocus(null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
        }
        EventNotify.postPlayerEnabled(true);
        started = true;

        touchActive = true;
        startTime = System.currentTimeMillis();
        lastTickTime = System.currentTimeMillis();
        recording = true;
        if (hasListener()) {
            listener.onRecordStart();
        }
        canSend = true; // 假定默认可以发送
        // For example, filePath "/voice/" and time 12345 give "/voice/12345.aac"; the name changes
        // with each millisecond.
        recordFilePath = filePath + System.currentTimeMillis() + ".aac";
        // Locks on RecorderUtils.class because the recorder, its recording flag and the owning
        // button are static and shared by every RecordButton.
        synchronized (RecorderUtils.class) {
            try {
                RecorderUtils.log("Start Record");
                if (RecorderUtils.recording) {
                    RecorderUtils.stopRecording();
                }
                if (RecorderUtils.recorder == null) {
                    RecorderUtils.recorder = new MediaRecorder();
                    RecorderUtils.log("Create New Recorder");
                }
                // Marks this button as the current user of the shared recorder.
                RecorderUtils.button = this;
                RecorderUtils.log("Config");
                // reset returns a reused recorder to its initial state; MediaRecorder needs the
                // source before the output format, the encoder after it, and prepare before start,
                // so this order must be kept.
                RecorderUtils.recorder.reset();
                RecorderUtils.recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                RecorderUtils.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                RecorderUtils.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                RecorderUtils.recorder.setAudioSamplingRate(44100);
                RecorderUtils.recorder.setAudioEncodingBitRate(32000);
                RecorderUtils.recorder.setOutputFile(recordFilePath);
                // 60 000 ms matches the 60-second countdown; the RecordMaxDurationListener built
                // with this button receives the recorder's info events.
                RecorderUtils.recorder.setMaxDuration(60 * 1000);
                RecorderUtils.recorder.setOnInfoListener(new RecordMaxDurationListener(this));
                RecorderUtils.recorder.prepare();
                RecorderUtils.recording = true;
                RecorderUtils.recorder.start();
                RecorderUtils.handler.sendEmptyMessage(0);
                RecorderUtils.log("Compelete");
            } catch (Exception e) {
                e.printStackTrace();
                RecorderUtils.stopRecording();
                canSend = false;
                touchActive = false;
            }
        }
        changeState();
        // A new timer is armed only when none is running; its first tick fires 50 s later, when
        // the countdown window opens.
        if (!timerRunning) { // 启动计时器
            timedOut = false;
            timerRunning = true;
            handler.sendMessageDelayed(handler.obtainMessage(0), 50 * 1000);
        }
    }

    /**
     * Gives up the focus taken in startRecord; onTouch and StopRunnable call it only when a
     * listener is set.
     */
    public final void stopAudioFocus() {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
        EventNotify.postPlayerEnabled(false);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        // Until a grant arrives, touches only drive the permission request: a press asks once, and
        // a release clears permissionPending, so a grant after release starts nothing.
        if (!permissionRequesting) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (!permissionPending) {
                    Activity activity = ActivityUtils.getActivity(v);
                    if (activity != null) {
                        permissionPending = true;
                        int stringRes;
                        // Below Android 10 one rationale string is used; from 10 on, the other.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            stringRes = R.string.permission_record_audio;
                        } else {
                            stringRes = R.string.permission_record_audio_only;
                        }
                        // The cast requires the hosting activity to be a FragmentActivity.
                        PermissionUtils.requestRecordAudio((FragmentActivity) activity,
                                PermissionUtils.getRejectMessage(stringRes, activity),
                                PermissionUtils.getNeverAskAgainMessage(activity, stringRes), this);
                    }
                }
            } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                permissionPending = false;
            }
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: { // 按下
                startRecord();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: { // 手指放开
                // Removes pending countdown ticks and marks the timer stopped, so the handler loop
                // cannot continue.
                handler.removeMessages(0);
                timedOut = true;
                timerRunning = false;
                started = false;
                log("CanHandlerUp : " + canSend);
                // Discard branch, reached after moving out or a failed start: the recorder is
                // stopped and onRecordEnd fires without onRecordFinished.
                if (!canSend) {
                    log("stopRecord");
                    RecorderUtils.stopRecording();
                    changeState();
                    if (hasListener()) {
                        stopAudioFocus();
                        listener.onRecordEnd();
                    }
                } else {
                    log("onTimeToShort");
                    // Only the shared flag is cleared and the text refreshed; stopRecording is not
                    // called here.
                    if (!recording) { // 安全判断 录制时长太短
                        RecorderUtils.recording = false;
                        changeState();
                        if (hasListener()) {
                            stopAudioFocus();
                            listener.onRecordEnd();
                        }
                    } else {
                        long curTime = System.currentTimeMillis();
                        long duration = curTime - startTime;
                        // For example, a release at 400 ms reports onTooShort, and the recorder
                        // keeps running until StopRunnable ends it 1000 ms later, at about 1400
                        // ms.
                        if (duration < minDuration) {
                            if (hasListener()) {
                                listener.onTooShort();
                            }
                            // A disabled view does not pass touches to its touch listener, so no
                            // new take can start before StopRunnable re-enables it.
                            setEnabled(false);
                            handler.postDelayed(new StopRunnable(), 1000);
                        } else {
                            log("stopRecord");
                            RecorderUtils.stopRecording();
                            if (hasListener()) {
                                // Whole seconds, truncated: a 2700 ms take reports 2, with a floor
                                // of 1.
                                int seconds = (int) ((curTime - startTime) / 1000);
                                if (seconds == 0) {
                                    seconds = 1;
                                }
                                listener.onRecordFinished(seconds, recordFilePath);
                            }
                            changeState();
                            if (hasListener()) {
                                stopAudioFocus();
                                listener.onRecordEnd();
                            }
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves are ignored for a touch that never started recording or whose start
                // failed.
                if (!touchActive) {
                    break;
                }
                if (!started) {
                    startRecord();
                }
                float y = ev.getY();
                // The send area reaches 50 px beyond the top and bottom edges. With a height of
                // 120, y from -50 to 170 keeps the take, while -60 or 171 cancels it. Horizontal
                // position is not checked.
                if (y < -50f || y > getHeight() + 50) {
                    if (hasListener()) {
                        listener.onRecordMoveOut();
                    }
                    canSend = false;
                    recording = false;
                } else {
                    // onRecordStart fires again only when the finger comes back inside after a
                    // move out.
                    if (hasListener() && !recording) {
                        listener.onRecordStart();
                    }
                    recording = true;
                    canSend = true;
                }
                break;
            }
        }

        return false;
    }

    /**
     * Deferred end of a too-short take, posted by onTouch one second after release; it re-enables
     * the button before stopping.
     */
    public final class StopRunnable implements Runnable {
        @Override
        public void run() {
            setEnabled(true);
            log("stopRecord");
            RecorderUtils.stopRecording();
            changeState();
            if (hasListener()) {
                stopAudioFocus();
                listener.onRecordEnd();
            }
        }
    }

    @Override
    public final void onPermissionGranted(int requestCode) {
        // The grant starts recording only if the finger that asked is still down;
        // permissionRequesting then stays true, so later presses go straight to startRecord.
        if (requestCode == 2 && permissionPending) {
            permissionRequesting = true;
            touchActive = true;
            startRecord();
            log("onPermissionRequested");
        }
    }

    @Override
    public final void onShowRationale(int requestCode, String[] permissions) {
        // A rationale or a denial sends touches back into the permission-request path.
        if (requestCode == 2) {
            permissionRequesting = false;
        }
    }

    @Override
    public final void onPermissionDenied(int requestCode) {
        if (requestCode == 2) {
            permissionRequesting = false;
        }
    }

    /**
     * Callbacks from this button. Start also fires on moving back in. Finished carries whole
     * seconds and the file path. End follows each release once a listener is set, either at once
     * or from StopRunnable.
     */
    public interface OnStateChangeListener {
        void onRecordStart();

        void onRecordFinished(int duration, String filePath);

        void onRecordMoveOut();

        void onRecordEnd();

        void onTooShort();

        void onCountdown(int remain);

        void onVolumeChanged(int level);
    }
}
