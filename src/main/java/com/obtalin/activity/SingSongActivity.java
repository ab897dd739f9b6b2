/*
 * Runs the singing screen. It takes a SingRecordData from the intent and picks plain, MV or MTV
 * recording from bit flags in recordModel, then lays out lyrics, pitch views and chorus avatars.
 * SimpleMusicPlayer plays the backing track while RecorderImpl captures the voice. Control runs
 * from initContent through initViews and refreshLyricAndView to initMusicPlayer; an EventBus event
 * with true data starts a three-second countdown, and startRecorder then links recorder and player
 * and starts capture. Most stops go through stopRecording, which stores a stop code in stopAction;
 * when the recorder reports its stop, onRecorderStopped reads that code to save and open
 * SongEditActivity, finish, rebuild the player or only release. Player progress drives the clock,
 * score, pitch views and lyric line, and lyric taps or skip buttons move player and recorder
 * together.
 */
package com.obtalin.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.alravex.R;

import audio.Recorder;
import audio.RecorderImpl;
import audio.SimpleMusicPlayer;
import audio.TimeUtils;

import callback.BiConsumer;
import callback.Consumer;

import com.aspsine.multithreaddownload.CallBack;
import com.aspsine.multithreaddownload.DownloadException;
import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.DownloadRequest;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gyf.immersionbar.ImmersionBar;
import com.obtalin.AppCacheDir;
import com.obtalin.Configure;
import com.obtalin.SingPathUtils;
import com.obtalin.audio.AudioInfo;
import com.obtalin.event.EventData;
import com.obtalin.component.CircleImageView;
import com.obtalin.component.ProgressWheel;
import com.obtalin.component.RatioLinearLayout;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.fragments.AudioSettingFragment;
import com.obtalin.manager.GoogleAnalyticsManager;
import com.obtalin.manager.ArrayPool;
import com.obtalin.manager.DownloadMgr;
import com.obtalin.manager.StatisticsManager;
import com.obtalin.audio.Reverber;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.SingRecordData;
import com.obtalin.model.SongInfo;
import com.obtalin.model.UserInfo;
import com.obtalin.songlyric.ChorusLyricView;
import com.obtalin.songlyric.ChorusLyricView2;
import com.obtalin.songlyric.LyricPitchView2;
import com.obtalin.songlyric.LyricView;
import com.utils.Logger;
import com.utils.StorageUtils;

import de.greenrobot.event.EventBus;

import events.PitchEvent;
import events.RecordStateEvent;
import events.VolumeEvent;

import helper.AppInitializer;
import helper.DialogUtils;
import helper.ErrorReporter;
import helper.FileCheck;
import helper.ImageLoader;
import com.obtalin.util.LyricUtils;
import helper.PermissionDialogs;
import helper.ToastUtils;
import helper.UrlOpener;
import helper.ViewCaptureUtils;

import java.io.File;
import java.util.Locale;

import com.database.DbHelper;

public class SingSongActivity extends BaseActivity implements ChorusLyricView.OnRoleChangeListener,
        LyricView.OnLrcEndingListener, View.OnClickListener, View.OnAttachStateChangeListener {

    /**
     * Screen mode derived from the recordModel flags by parseRecordType. MV wins when both the MV
     * and MTV bits are set, and a value with neither bit is NORMAL.
     */
    private enum RecordType {
        NORMAL,
        MV,
        MTV
    }

    private static final String TAG = "SingSongActivity";

    /**
     * Stop codes passed to stopRecording and kept in stopAction until the recorder's stop callback
     * reaches onRecorderStopped, which branches on them. When nothing is recording, only
     * STOP_AS_RESING and STOP_TO_DONE get past stopRecording's guard. releaseData sets
     * STOP_AS_DO_NOTHING, so onRecorderStopped then only releases resources.
     */
    private static final int STOP_AS_DO_NOTHING = 0;
    private static final int STOP_AS_RESING = 1;
    private static final int STOP_AS_NOT_SAVING = 2;
    private static final int STOP_AS_DONE = 3;
    private static final int STOP_AS_MV_MODE = 4;
    private static final int STOP_TO_DONE = 5;
    private static final int STOP_AS_AUDIOTOUCH_ERROR = 6;

    /**
     * Bit flags combined in recordData.recordModel and tested with &. For example, 6 is chorus
     * plus cut music, and 9 carries both the MV and MTV bits, which parseRecordType resolves to
     * MV.
     */
    private static final int RECORD_MODEL_MV = 1;
    private static final int RECORD_MODEL_CHORUS = 2;
    private static final int RECORD_MODEL_CUT_MUSIC = 4;
    private static final int RECORD_MODEL_MTV = 8;

    private AudioSettingFragment audioSettingFragment = null;
    private SimpleMusicPlayer musicPlayer = null;
    private ChorusLyricView2 lyricView;

    private RecorderImpl recorder = null;
    private Button musicModeButton;
    private Button mvModeButton;
    private ProgressWheel progressWheel;

    private TextView progressText, titleText, scoreText, timeText, totalTimeText;
    private ImageView readyTimeImage;

    private LyricPitchView2 pitchView;

    private RelativeLayout readyLayout;
    private ImageView backgroundImage;

    /**
     * Progress dialog shown by stopRecording while saving or cancelling. It is cleared through
     * dismissLoadingDialog in onRecorderStopped or saveAndEdit.
     */
    private AlertLoadingDialog loadingDialog = null;
    private AlertDialog alertDialog = null;

    private SingRecordData recordData;
    private SongInfo songInfo;

    /**
     * Stop code read by onRecorderStopped. startRecording resets it to STOP_AS_RESING, so if the
     * recorder stops without an earlier stopRecording call, the activity finishes.
     */
    private int stopAction = STOP_AS_RESING;
    /**
     * Elapsed whole seconds of the take, with -1 meaning none yet. updateProgress rewrites the
     * clock only when its computed second differs, so resetting this to -1 forces the next
     * refresh. onRecorderStopped copies it into recordData.recordDuration.
     */
    private int currentSecond = -1;
    /**
     * Last score written to scoreText. initMusicPlayer sets it to -1 so that the first
     * updateProgress always writes the score.
     */
    private int lastScore;
    /**
     * Despite its name, the code here uses this value as whole seconds. It is printed as minutes
     * and seconds with /60 and %60, and onLrcEnding compares it with currentSecond.
     */
    private long musicDurationMs = 0;

    private LinearLayout downloadingLayout;
    /**
     * True from the download's start or connection until it completes, pauses, is cancelled or
     * fails. saveAndEdit does not open the editor while it is set.
     */
    private boolean isDownloading;
    /**
     * Set in initContent when the record has no backing-track file. In that case there is no
     * decoded music save path, no score, no help buttons and no prelude skip.
     */
    private boolean isOperaMode = false;
    private boolean isMonoSound;
    private RecordType recordType = RecordType.NORMAL;
    /**
     * Set when the cut-music bit is present. The player then gets the clip range, the MV button is
     * hidden and the skip dots start with the countdown.
     */
    private boolean isClipMode;
    private View mvChorusLayout;

    private Bitmap backgroundBitmap = null;
    /**
     * Path prefix chosen in initContent. The record, final audio and video paths are built by
     * appending to it, and deleteTempPcm clears .pcm files under it.
     */
    private String recordDir = "";

    private View videoView;
    private RatioLinearLayout videoContainer;
    private LyricPitchView2 pitchView2;
    private View chorusCoverLayout;

    private int currentProgress;
    /**
     * While true, player progress callbacks are ignored. skipEndingListener sets it before
     * stopping the player, and initMusicPlayer and startRecorder clear it.
     */
    private boolean isSeeking;
    /**
     * Seconds skipped by the prelude button in the current take, or 0 before any skip. While it is
     * 0, the progress listener keeps checking whether to hide the prelude buttons.
     */
    private int seekOffset = 0;

    private TextView skipPreludeButton;
    private TextView skipEndingButton;
    private TextView skipEnding2Button;
    private TextView bottomTipsText;
    private TextView bottomTips2Text;
    private TextView skipPrelude2Button;
    private TextView helpButton;
    private TextView help2Button;

    private CircleImageView meAvatarView;
    private CircleImageView otherAvatarView;

    private ImageView meCoverImage;
    private ImageView otherCoverImage;
    /**
     * Copy of recordData.recordModel taken in initContent. saveAndEdit later changes the value in
     * recordData, not this copy.
     */
    private int recordModel;
    private View meLayout;
    private View otherLayout;

    /**
     * True until startRecording first runs. In MV mode, saveAndEdit returns early while it is
     * still set.
     */
    private boolean isFirstRecordPending = true;
    /**
     * Cleared when capture starts and set by the current recorder's stop callback. saveAndEdit
     * only proceeds while it is true.
     */
    private boolean isRecordStopped = true;
    /**
     * Computed in initContent: true only for chorus takes that join an existing chorus, that is,
     * when isCreateChorus is false.
     */
    private boolean isShowTurnTip = true;
    private LinearLayout skipPointLayout;
    private AlertLoadingDialog skipLoadingDialog;

    /**
     * Removes .pcm files under recordDir, and does nothing if no record data arrived. initContent
     * calls it before any new paths are assigned, and onRecorderStopped calls it whenever a take
     * is discarded or abandoned.
     */
    public void deleteTempPcm() {
        if (recordData != null) {
            StorageUtils.deleteFiles(recordDir, ".pcm");
            StorageUtils.deleteFiles(recordDir, ".pcm");
        }
    }

    /**
     * The field is cleared even when no dialog was showing, so later checks see no dialog.
     */
    public void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismissAllowingStateLoss();
        }
        alertDialog = null;
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    /**
     * Dismissed through dismissSavingDialog when the 2003 event arrives.
     */
    AlertLoadingDialog savingDialog = null;

    public void dismissSavingDialog() {
        if (savingDialog != null) {
            savingDialog.dismiss();
            savingDialog = null;
        }
    }

    /**
     * Reports only a wired headset through AudioManager.isWiredHeadsetOn. startRecorder stores the
     * result as 1 or 0 in recordData.headsetOn, and a 2008 event can overwrite that later.
     */
    public boolean isHeadsetPlugged() {
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Builds a fresh player for a new take. It resets score, seek and clock, sets lyric scrolling
     * per mode (only NORMAL scrolls), wires the progress and completion listeners, hands over the
     * backing, original and decode-output paths, applies a valid clip range and prepares the
     * player. It is called at start-up outside MV mode, after a discarded take, and after the
     * original-track download completes, fails or is cancelled.
     */
    public void initMusicPlayer() {//伴奏设置
        Logger.e(TAG, "initMusic");
        lastScore = -1;
        isSeeking = false;
        updateTimeAndMode();
        scoreText.setText("0");

        skipEndingButton.setVisibility(View.GONE);
        skipEnding2Button.setVisibility(View.GONE);

        if (recordType == RecordType.MV) {
            lyricView.configureLines(0, 1);
            lyricView.setScrollEnabled(false);
        } else {
            lyricView.configureLines(-1, -1);
            if (recordType == RecordType.MTV) {
                lyricView.setScrollEnabled(false);
            } else {
                lyricView.setScrollEnabled(true);
            }
        }
        lyricView.resetPosition();
        updateProgress(0);

        // Detaches the previous player's state listener before the field is replaced, so that
        // listener stops hearing from the old instance.
        if (musicPlayer != null) {
            musicPlayer.setPlayerListener(null);
        }

        musicPlayer = new SimpleMusicPlayer();

        // A new player starts in the original or backing mode the user last chose, so a rebuild
        // keeps that choice.
        musicPlayer.setOriginalMode(isMusicMode);
        musicPlayer.setProgressListener(new SimpleMusicPlayer.PlayerProgressListener() {
            /**
             * @param ms  已播放时长
             * @param max 播放的总时长
             */
            @Override
            public void onProgress(int ms, int max) {
                // Progress that arrives while skipping to the end is ignored, so the stopping
                // player does not move the clock, score or lyrics.
                if (isSeeking) {
                    return;
                }
                // The player counts from the clip start, and adding startTimeMs (0 outside clip
                // mode) turns that into song time. With a clip from 30000 to 60000, a report of
                // 30000 becomes 60000, which reaches endTimeMs and stops the take as done.
                ms += startTimeMs;
                updateProgress(ms);
                if ((recordData.recordModel & RECORD_MODEL_CUT_MUSIC) > 0 && ms >= endTimeMs) {
                    stopRecording(STOP_AS_DONE);
                }

                // Applies only before any prelude skip. With a 10-second prelude the buttons hide
                // from ms 9000 on, because 9 > 10 - 2.
                if (seekOffset == 0) {
                    int hideSec = lyricView.getPreludeSeconds();
                    //距前奏结束不足2秒时隐藏跳过前奏按钮
                    if (ms / 1000 > (hideSec - 2)) {
                        skipPreludeButton.setVisibility(View.GONE);
                        skipPrelude2Button.setVisibility(View.GONE);
                    }

                }
            }
        });

        // A completion with a positive position is a normal end and saves. A position of 0 or less
        // goes to STOP_TO_DONE, which reports a decode failure and shows a dialog that finishes
        // the activity.
        musicPlayer.setCompletionListener(new Consumer<Integer>() {
            @Override
            public void accept(Integer current) {
                Logger.d(TAG, "onCompletion STOP_TO_DONE:");
                if (current > 0)
                    stopRecording(STOP_AS_DONE);
                else
                    stopRecording(STOP_TO_DONE);
            }
        });
        // Arguments are the backing track, the original track (empty until it has been
        // downloaded), the decoded-music output path (null in opera mode), the mono flag and the
        // clip flag.
        musicPlayer.setDataSource(
                recordData.musicFilePath,
                recordData.originaPath,
                recordData.musicSavePath,
                isMonoSound,
                isClipMode
        );

        if (isClipMode) {
            int clipStartTimeMs = recordData.startTime;
            int clipEndTimeMs = recordData.endTime;
            // The range is applied only when start is 0 or more and end is after start.
            // initContent already finishes the activity for any other range.
            if (clipStartTimeMs >= 0 && clipEndTimeMs > clipStartTimeMs) {
                musicPlayer.setClipRange(clipStartTimeMs, clipEndTimeMs);
            }
        }

        musicPlayer.prepare();
        // Channel count passed on with recordData: 1 for a mono song, 2 otherwise.
        recordData.channel = isMonoSound ? 1 : 2;


        musicPlayer.setPlayerListener(playbackListener);

        // Per-mode extras. MV and MTV hide the chorus turn tip. In a NORMAL chorus take the tip is
        // shown, and the MV button is hidden when the song disables MV.
        if (recordType == RecordType.MV) {
            onMvInit();
            if (isShowTurnTip) {
                Logger.d(TAG, "initMusic, path:" + recordData.musicFilePath);
            }
            findViewById(R.id.your_turn_tip_layout).setVisibility(View.GONE);
        } else if (recordType == RecordType.MTV) {
            findViewById(R.id.your_turn_tip_layout).setVisibility(View.GONE);
            mvModeButton.setVisibility(View.GONE);
        } else {
            if ((recordData.recordModel & RECORD_MODEL_CHORUS) > 0) {
                final View tipView = findViewById(R.id.your_turn_tip_layout);
                tipView.setVisibility(View.VISIBLE);
                if (songInfo != null && songInfo.mvDisabled) {
                    mvModeButton.setVisibility(View.GONE);
                }
                // The tip hides itself 18000 ms after it appears, through a post on the tip view's
                // own queue.
                tipView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tipView.setVisibility(View.GONE);
                    }
                }, 18000);
            }
        }
        // The prelude buttons stay hidden here; startRecording decides whether to show them for
        // the new take.
        skipPreludeButton.setVisibility(View.GONE);
        skipPrelude2Button.setVisibility(View.GONE);
    }


    // 歌词点击触发
    private LyricView.OnSeekToTimeListener onSeekToTimeListener = new LyricView.OnSeekToTimeListener() {
        @Override
        public void onSeekToTime(int msTime) {
            // A lyric tap seeks player, pitch views and recorder to that line's time. It works
            // only in NORMAL mode and only once a recorder exists, that is, after the first
            // countdown.
            if (recordType != RecordType.NORMAL) {
                return;
            }
            if (recorder == null) {
                return;
            }

            // Lyric times are song times while the player counts from the clip start, so the start
            // is subtracted. A tap at 45000 with a clip starting at 30000 seeks to 15000.
            if ((recordData.recordModel & RECORD_MODEL_CUT_MUSIC) > 0) {
                msTime -= recordData.startTime;
            }
            int seekResult = musicPlayer.seekTo(msTime);//播放指定时长位置
            // A negative result stops before anything else moves. -1 shows the decoding toast and
            // any other negative value the not-enough-time toast, and the lyric fling is then
            // ended.
            if (seekResult < 0) {
                if (seekResult == -1) {//解码中
                    ToastUtils.show(R.string.decoding_music);
                } else {
                    ToastUtils.show(R.string.melody_time_not_enough);
                }
                lyricView.setFlingOver();
                return;
            }
            if (pitchView != null) {
                pitchView.seekTo(msTime);
            }
            if (pitchView2 != null) {
                pitchView2.seekTo(msTime);
            }
            // Whole seconds of the new position; for example, 15000 gives 15.
            currentSecond = msTime / 1000;

            // The recorder is moved after the player, to the same ms value.
            recorder.seekTo(msTime);

            // Scrolling stays off until skipHideTask finishes its dot countdown. On the three-dot
            // marker line the method returns before that timer starts.
            lyricView.setScrollEnabled(false);
            String currentLine = lyricView.getCurrentLine();
            if (currentLine != null && currentLine.equals("●●●")) {
                return;
            }

            startSkipHideTimer();
        }
    };

    /**
     * Shows every dot in skipPointLayout and runs skipHideTask one second later. Pending runs are
     * removed first, so a second call restarts the countdown instead of running two at once. Clip
     * mode calls this from both onCountdownFinished and startRecording.
     */
    private void startSkipHideTimer() {
        skipIndex = 0;
        skipPointLayout.setVisibility(View.VISIBLE);
        int count = skipPointLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = skipPointLayout.getChildAt(i);
            childView.setVisibility(View.VISIBLE);
        }
        skipPointLayout.removeCallbacks(skipHideTask);
        skipPointLayout.postDelayed(skipHideTask, 1000);
    }

    /**
     * Number of dots that skipHideTask has already hidden in the current countdown.
     */
    private int skipIndex;
    /**
     * Hides one dot per second, from the last child toward the first. On the tick after that it
     * hides the layout and re-enables lyric scrolling. With three dots, they vanish at 1, 2 and 3
     * seconds and the layout goes at 4.
     */
    private Runnable skipHideTask = new Runnable() {
        @Override
        public void run() {
            int count = skipPointLayout.getChildCount();
            if (skipIndex >= count) {
                lyricView.setScrollEnabled(true);
                skipPointLayout.setVisibility(View.GONE);
            } else {
                View childView = skipPointLayout.getChildAt(count - 1 - skipIndex);
                childView.setVisibility(View.INVISIBLE);
                skipPointLayout.removeCallbacks(skipHideTask);
                skipPointLayout.postDelayed(skipHideTask, 1000);
                skipIndex++;
            }
        }
    };

    /**
     * Current countdown image. It steps from 3s to 2s to 1s, and is set back to 3s when the
     * countdown ends so the next countdown starts from 3 again.
     */
    int readyCountdownRes = R.drawable.sing_ready_3s;
    /**
     * startCountdown shows the 3s image and posts this task after one second. Each run shows the
     * next image and posts itself again. The run that finds the 1s image calls onCountdownFinished
     * instead, about three seconds after the start.
     */
    public Runnable readyCountdownTask = new Runnable() {
        @Override
        public void run() {
            if (readyCountdownRes == R.drawable.sing_ready_3s) {
                readyCountdownRes = R.drawable.sing_ready_2s;
            } else if (readyCountdownRes == R.drawable.sing_ready_2s) {
                readyCountdownRes = R.drawable.sing_ready_1s;
            } else if (readyCountdownRes == R.drawable.sing_ready_1s) {
                readyCountdownRes = R.drawable.sing_ready_3s;
                onCountdownFinished();
                return;
            }
            readyTimeImage.setImageResource(readyCountdownRes);
            readyTimeImage.postDelayed(readyCountdownTask, 1000);
        }
    };


    /**
     * Clears the percentage and the wheel and hides the overlay. Used when the original-track
     * download starts, completes, fails or is cancelled.
     */
    private void resetDownloadProgress() {
        progressText.setText("0%");
        progressWheel.setProgress(0);
        downloadingLayout.setVisibility(View.GONE);
    }

    private void setDownloadProgress(int progress) {
        progressText.setText(progress + "%");
        progressWheel.setProgress(progress);
    }

    /**
     * Main-thread handler that moves download-completion work, which renames the file and rebuilds
     * the player, onto the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once the download connects, and cleared when it completes, pauses, is cancelled or
     * fails. onCancelDownload does nothing until it is set.
     */
    private boolean isDownloadConnected;

    /**
     * Downloads the original vocal track into a .tmp file, then renames it and switches to
     * original mode. Any recording is stopped first with STOP_AS_AUDIOTOUCH_ERROR, which
     * onRecorderStopped handles only by releasing recorder and player.
     */
    private void startDownloadMusic() {

        stopRecording(STOP_AS_AUDIOTOUCH_ERROR);
        resetDownloadProgress();
        downloadingLayout.setVisibility(View.VISIBLE);
        final String url = songInfo.original;
        String path;
        // Picks a location by the free space that StorageUtils reports: external when above 20,
        // otherwise internal when at least 20, otherwise a toast and no download.
        if (StorageUtils.getExternalFreeSpace() > 20) {
            path = DownloadMgr.resolveStoragePath(url, "obtalin/.music/chosen", false) + ".tmp";
        } else if (StorageUtils.getInternalFreeSpace() >= 20) {
            path = DownloadMgr.buildLocalPath(url, "obtalin/.music/chosen", false, new File(AppCacheDir.filesRootDir)) + ".tmp";
        } else {
            ToastUtils.showWithGravity(R.string.insufficient_disk_space, Gravity.CENTER);
            return;
        }

        final File tempFile = new File(path);
        if (tempFile.getName() == null || url == null) {
            return;
        }
        // A leftover temp file from an earlier attempt is deleted, so the download writes to a
        // fresh file.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        Logger.d(TAG, "Url : " + url);
        DownloadRequest request = new DownloadRequest
                .Builder()
                .setSingleTask(true)
                .setName(tempFile.getName())
                .setUri(url)
                .setFolder(tempFile.getParentFile())
                .build();
        // The URL also keys the task, and onCancelDownload passes it to cancel.
        DownloadManager.getInstance().download(request, url, new CallBack() {
            @Override
            public void onStarted() {
                isDownloading = true;
            }

            @Override
            public void onConnecting() {
            }

            @Override
            public void onConnected(long total, boolean isRangeSupport) {
                isDownloadConnected = true;
                isDownloading = true;
            }

            @Override
            public void onProgress(long finished, long total, int progress) {
                setDownloadProgress(progress);
            }

            @Override
            public void onCompleted() {
                // Completion work is posted to the main looper because it touches views and builds
                // a new player.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isDownloading = false;
                        isDownloadConnected = false;
                        String path = tempFile.getParentFile() + "/" + tempFile.getName();
                        int end = path.length();
                        File file = new File(path);

                        // Drops the 4-character .tmp suffix, so song.mp3.tmp becomes song.mp3.
                        File newFile = new File(path.substring(0, end - 4));
                        file.renameTo(newFile);

                        // The renamed file becomes the original-track path. onMusicModeClick now
                        // finds it on disk and toggles to original mode, and initMusicPlayer then
                        // builds a player with that choice.
                        recordData.originaPath = newFile.getPath();
                        setDownloadProgress(100);
                        resetDownloadProgress();
                        onMusicModeClick();
                        initMusicPlayer();
                    }
                });
            }

            @Override
            public void onDownloadPaused() {
                isDownloadConnected = false;
                isDownloading = false;
            }

            @Override
            public void onDownloadCanceled() {
                isDownloadConnected = false;
                isDownloading = false;
            }

            @Override
            public void onFailed(DownloadException e) {
                // On failure the player is rebuilt in its earlier mode, because isMusicMode was
                // never toggled.
                resetDownloadProgress();
                ToastUtils.show(R.string.download_failed);
                isDownloadConnected = false;
                isDownloading = false;
                initMusicPlayer();
            }
        });
    }

    /**
     * Cancels by URL only after the download has connected. It then resets the overlay and
     * rebuilds the player, calling onMvInit first in MV mode.
     */
    public void onCancelDownload(View v) {
        if (!isDownloadConnected || songInfo == null) {
            return;
        }
        DownloadManager.getInstance().cancel(songInfo.original);
        Logger.e(TAG, "DownloadPath : " + songInfo.original + "   cancel");
        resetDownloadProgress();
        if (recordType == RecordType.MV) {
            onMvInit();
        }
        initMusicPlayer();
    }

    /**
     * Setup order matters here. The record data and its mode are read before setContentView, and
     * free space is checked before any paths are built. initViews must run before
     * refreshLyricAndView, which uses the songInfo, lyricView and settings fragment that initViews
     * sets. Each early return either finishes the activity or leaves a dialog whose OK finishes
     * it.
     */
    @Override
    public void initContent(Bundle savedInstanceState) {
        AppInitializer.init();
        super.initContent(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Below Android 10, writing to shared storage needs WRITE_EXTERNAL_STORAGE. The request is
        // made, but setup continues without waiting for the answer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionDialogs.requestStoragePermission(this,
                    PermissionDialogs.getTitle(this, R.string.permission_write_storage),
                    PermissionDialogs.getMessage(this, R.string.permission_write_storage), null);
        }
        recordData = getIntent().getParcelableExtra("SingRecordData");
        if (recordData == null) {
            finish();
            return;
        }

        parseRecordType(recordData.recordModel);
        // An MTV take needs its video file. Without it, a dialog offers only OK, which finishes
        // the activity.
        if (recordType == RecordType.MTV && !StorageUtils.exists(recordData.mtvFilePath)) {
            alertDialog = DialogUtils.showAlertDialog(this, "",
                    getString(R.string.mtv_file_missing),
                    "OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissAlertDialog();
                            finish();
                        }
                    });
            return;
        }
        // Clip mode needs a start of 0 or more and an end after the start, or the activity
        // finishes. The bounds are copied into startTimeMs and endTimeMs for the progress
        // listener.
        if ((recordData.recordModel & RECORD_MODEL_CUT_MUSIC) > 0) {//裁剪
            isClipMode = true;

            int startMs = recordData.startTime;
            int endMs = recordData.endTime;
            if (startMs < 0 || endMs <= startMs) {
                finish();
                return;
            }

            endTimeMs = recordData.endTime;
            startTimeMs = recordData.startTime;
        }
        setContentView(R.layout.activity_sing_song);

        // Registers the onEventMainThread handlers below; releaseData unregisters them.
        EventBus.getDefault().register(this);
        recordModel = recordData.recordModel;
        if ((recordModel & RECORD_MODEL_CHORUS) > 0
                && !recordData.isCreateChorus) {
            isShowTurnTip = true;
        } else {
            isShowTurnTip = false;
        }

        double sdFreeSpace = StorageUtils.getExternalFreeSpace();
        double internalFreeSpace = StorageUtils.getInternalFreeSpace();
        // Stops only when both storages are below 200 in StorageUtils' units. If either one has
        // room, setup continues.
        if (sdFreeSpace < 200 && internalFreeSpace < 200) {
            alertDialog = DialogUtils.showAlertDialog(this, "",
                    getString(R.string.sdcard_no_space),
                    "OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissAlertDialog();
                            finish();
                        }
                    });
            return;
        }

        recordDir = SingPathUtils.getRecordDir();
        deleteTempPcm();

        // Below Android 10, recording moves into the app's files directory when external space is
        // below 100 and internal is at least 100. For example, external 50 with internal 500
        // switches, while external 150 does not. Leftover PCM in the new directory is cleared too.
        if (sdFreeSpace < 100 && internalFreeSpace >= 100
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            recordDir = SingPathUtils.getRecordDirIn(AppCacheDir.filesRootDir);
            deleteTempPcm();
        }
        // The final audio extension comes from configuration (m4a or mp3), and output names use
        // the current time in ms.
        recordData.recordSavePath = recordDir + "_record.pcm";
        recordData.finalMp3Path = recordDir + System.currentTimeMillis()
                + (Configure.getInstance().isM4aEnabled() ? ".m4a" : ".mp3");
        recordData.videoSavePath = recordDir + System.currentTimeMillis() + ".mp4";

        // With no backing-track file there is no decoded music PCM to keep, so its save path is
        // null.
        isOperaMode = FileCheck.isEmpty(recordData.musicFilePath);
        if (isOperaMode) {
            recordData.musicSavePath = null;
        } else {
            recordData.musicSavePath = SingPathUtils.getTempPath("music.pcm");
        }

        Configure.getInstance().setSingState(0);

        initViews();
        refreshLyricAndView();

        // MV mode does not build the player at this point.
        if (recordType != RecordType.MV && !isInitialized) {
            initMusicPlayer();
        }

        Logger.i(TAG, "sing song,musicId:" + recordData.musicID);

        StatisticsManager.logEvent("演唱流程相关", "到演唱页面的次数");
    }

    /**
     * Fills the title, mode panels, lyrics, chorus roles, avatars and pitch data. Lyrics must load
     * before roles are marked and before pitch data loads, because both read
     * lyricView.getLyricSentences().
     */
    private void refreshLyricAndView() {//歌词处理
        titleText.setText(isOperaMode ? getString(R.string.sing_opera_arias) : recordData.musicName);
        timeText.setText("");

        audioSettingFragment.setMusicHidden(isOperaMode);

        if (isOperaMode) {
            scoreText.setText(R.string.no_score);
        }

        if (recordType == RecordType.MV) {
            if (isShowTurnTip) {
                mvChorusLayout.setVisibility(View.VISIBLE);
            }

            isRecordStopped = true;
            onMvModeChanged();
        } else if (recordType == RecordType.MTV) {
            mvChorusLayout.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            pitchView2.setVisibility(View.GONE);
        }

        if (recordData.musicLyricPath != null) {
            File lyricFile = new File(recordData.musicLyricPath);
            Logger.e(TAG, "lyric:" + recordData.musicLyricPath);
            // Clip mode loads only the lines between startTime and endTime.
            if ((recordData.recordModel & RECORD_MODEL_CUT_MUSIC) > 0) {
                lyricView.loadLyricRange(recordData.startTime, recordData.endTime, lyricFile);
            } else {
                lyricView.loadLyric(lyricFile, false);
            }
        }
        if ((recordData.recordModel & RECORD_MODEL_CHORUS) > 0) {
            // Role source order: when cut info is present, songInfo.chorusInfo is used if songInfo
            // exists, otherwise the record's lyricCutInfo. Without cut info, roles are loaded by
            // music ID.
            if (recordData.lyricCutInfo != null && recordData.lyricCutInfo.length() != 0) {

                if (songInfo != null) {
                    LyricUtils.markSentenceRoles(songInfo.chorusInfo, lyricView.getLyricSentences(), true);
                } else {
                    LyricUtils.markSentenceRoles(recordData.lyricCutInfo, lyricView.getLyricSentences(), true);
                }
            } else {
                LyricUtils.loadLyricCut(recordData.musicID, lyricView.getLyricSentences());
            }

            lyricView.setIsChorus(true);
            lyricView.setIsCreateChorus(recordData.isCreateChorus);
        }
        if ((recordModel & RECORD_MODEL_CHORUS) > 0) {
            lyricView.setOnRoleChangeListener(this);
            meAvatarView.setVisibility(View.VISIBLE);
            otherAvatarView.setVisibility(View.VISIBLE);
            // Both avatars start with a translucent black cover. onRoleChanged turns the
            // foreground off for the singer of the current role.
            meAvatarView.setCoverColor(0xcc000000);
            otherAvatarView.setCoverColor(0xcc000000);
        } else {
            meAvatarView.setVisibility(View.GONE);
            otherAvatarView.setVisibility(View.GONE);
        }

        if (songInfo != null) {
            String pitchUrl = songInfo.mel;
            // Pitch data loads only when the song has a pitch URL. Its local path comes from
            // DownloadMgr, and both pitch views get the same file and sentences.
            if (pitchUrl != null && pitchUrl.length() > 0) {//在线获取pitch
                String path = DownloadMgr.getChosenMusicPath(songInfo.mel);
                pitchView.loadLyric(path, lyricView.getLyricSentences(), songInfo.newPitch);
                pitchView2.loadLyric(path, lyricView.getLyricSentences(), songInfo.newPitch);

                Logger.e(TAG, "pitchPath : %s", path);
            }
        }

        // Runs last so the tips reflect the current configuration and opera mode.
        updateEffectText();
    }


    private boolean isInitialized;

    /**
     * Looks up the song, binds views and listeners, and sets mode-dependent visibility. songInfo
     * comes from the database by music ID, with the intent extra as a fallback. isMonoSound is
     * true only for a one-channel song and stays false when there is no songInfo.
     */
    private void initViews() {
        FileCheck.isEmpty(recordData.musicLyricPath);

        songInfo = DbHelper.instance.getSongById(recordData.musicID);
        if (songInfo == null) {
            Intent intent = getIntent();
            if (intent != null) {
                songInfo = intent.getParcelableExtra("SongInfo");
            }
        }
        if (songInfo != null) {
            isMonoSound = songInfo.channelCount == 1;
        }

        findViewById(R.id.btn_cancel_download).setOnClickListener(this);

        downloadingLayout = (LinearLayout) findViewById(R.id.ll_downloading);//下载中
        downloadingLayout.setVisibility(View.GONE);

        progressWheel = (ProgressWheel) findViewById(R.id.mProgressWheel);
        progressText = (TextView) findViewById(R.id.tv_progress);

        titleText = findViewById(R.id.action_title);
        scoreText = findViewById(R.id.tv_score);

        timeText = findViewById(R.id.tv_time);
        totalTimeText = findViewById(R.id.tv_total);

        readyLayout = (RelativeLayout) findViewById(R.id.ll_ready);
        readyTimeImage = findViewById(R.id.iv_ready_time);

        pitchView = findViewById(R.id.mPitchView);
        /*歌词展示*/
        lyricView = findViewById(R.id.mLyricView);
        // MTV uses the second lyric view. The field is switched before the listeners are attached,
        // so only that view reports line endings and taps.
        if (recordType == RecordType.MTV) {
            lyricView.setVisibility(View.GONE);
            lyricView = findViewById(R.id.mLyricView2);
            lyricView.setVisibility(View.VISIBLE);
        }
        lyricView.setLrcEndingListener(this);
        lyricView.setOnSeekToTimeListener(onSeekToTimeListener);

        pitchView2 = findViewById(R.id.mPitchView2);
        chorusCoverLayout = findViewById(R.id.chorus_cover_layout);

        skipPreludeButton = findViewById(R.id.btn_skip_prelude);
        skipEndingButton = findViewById(R.id.btn_skip_ending);
        skipEnding2Button = findViewById(R.id.btn_skip_ending2);
        skipPointLayout = findViewById(R.id.skip_point_layout);
        skipPrelude2Button = findViewById(R.id.btn_skip_prelude2);

        skipPreludeButton.setOnClickListener(skipPreludeListener);//跳过前奏
        skipEndingButton.setOnClickListener(skipEndingListener);
        skipEnding2Button.setOnClickListener(skipEndingListener);

        // Opera mode hides the main prelude button here; startRecording handles the MTV button.
        if (isOperaMode) {
            skipPreludeButton.setVisibility(View.GONE);
        }
        skipPrelude2Button.setOnClickListener(skipPreludeListener);

        bottomTipsText = findViewById(R.id.tv_bottom_tips);
        bottomTips2Text = findViewById(R.id.tv_bottom_tips2);

        helpButton = findViewById(R.id.iv_help);
        help2Button = findViewById(R.id.iv_help2);

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedback();
            }
        });
        help2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedback();
            }
        });

        // Fetched from the inflated layout; refreshLyricAndView and the setting handlers below
        // call it directly.
        audioSettingFragment = (AudioSettingFragment)
                getSupportFragmentManager().findFragmentById(R.id.fg_sing_setting);

        // Confirming discards the take with STOP_AS_NOT_SAVING. onRecorderStopped answers by
        // deleting PCM and building a new player one second later.
        findViewById(R.id.btn_resing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = DialogUtils.showConfirmDialog(SingSongActivity.this,
                        getString(R.string.title_tip),
                        getString(R.string.is_cancel_record),
                        getString(R.string.ok),
                        getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissAlertDialog();
                                stopRecording(STOP_AS_NOT_SAVING);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissAlertDialog();
                            }
                        });
            }
        });

        View settingView = audioSettingFragment.getView();

        if (settingView != null) {
            settingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the fragment's view closes the panel. Monitoring is then set from
                    // whether the panel was hidden before the tap.
                    boolean show = audioSettingFragment.getPanelVisibility() == View.GONE;
                    audioSettingFragment.dismiss();

                    if (recorder != null) {
                        recorder.setMonitoring(show);
                    }
                }
            });
        }

        findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel and keeps recorder monitoring on only while the panel is open.
                int visibility = audioSettingFragment.getPanelVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                if (visibility == View.VISIBLE) {
                    audioSettingFragment.showPanel();
                } else {
                    audioSettingFragment.dismiss();
                }
                if (recorder != null) {
                    recorder.setMonitoring(visibility == View.VISIBLE);
                }
            }
        });
        findViewById(R.id.btn_over).setOnClickListener(new View.OnClickListener() {//完成编辑
            @Override
            public void onClick(View v) {
                // Asks for confirmation only while recording. Confirming stops with STOP_AS_DONE,
                // which leads through onRecorderStopped to saveAndEdit.
                if (isRecording()) {
                    alertDialog = DialogUtils.showConfirmDialog(SingSongActivity.this,
                            getString(R.string.title_tip), getString(R.string.is_over_record),
                            getString(R.string.done), getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissAlertDialog();
                                    stopRecording(STOP_AS_DONE);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissAlertDialog();
                                }
                            });
                }
            }
        });
        findViewById(R.id.fg_sing_setting).setVisibility(View.GONE);
        findViewById(R.id.iv_help).setVisibility(isOperaMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv_help2).setVisibility(isOperaMode ? View.GONE : View.VISIBLE);

        musicModeButton = findViewById(R.id.btn_music_mode);
        musicModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMusicModeClick();
            }
        });

        mvModeButton = findViewById(R.id.btn_mv_mode);
        mvModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMvModeClick();
            }
        });
        if (isClipMode) {//裁剪可不能点击MV模式
            mvModeButton.setVisibility(View.GONE);
        }

        videoView = findViewById(R.id.video_view);
        videoContainer = (RatioLinearLayout) findViewById(R.id.video_container_layout);

        if (recordType == RecordType.MTV) {
            videoContainer.setBackgroundColor(Color.BLACK);
            videoContainer.setFollowRatio(0.75f);
            videoContainer.setGravity(Gravity.CENTER);
        }

        // The music-mode button is hidden by configuration, or when the song has no original-track
        // URL and is stereo. Mono songs keep the button because they need no download.
        if (Configure.getInstance().isMusicModeHidden()) {
            musicModeButton.setVisibility(View.INVISIBLE);
        } else if (songInfo != null && FileCheck.isEmpty(songInfo.original)) {
            if (!isMonoSound) {
                musicModeButton.setVisibility(View.INVISIBLE);
            }
        }

        // Stays disabled until startRecording enables it.
        musicModeButton.setEnabled(false);

        mvChorusLayout = findViewById(R.id.ll_mv_chorus);
        backgroundImage = findViewById(R.id.iv_background);

        // The bitmap is kept in a field so releaseData can recycle it.
        backgroundBitmap = ImageLoader.loadBitmap(R.drawable.singroom_bg, -1, -1, backgroundImage);
        meAvatarView = findViewById(R.id.chorus_me_avatar);
        otherAvatarView = findViewById(R.id.chorus_other_avatar);
        meCoverImage = findViewById(R.id.chorus_me_cover);
        otherCoverImage = findViewById(R.id.chorus_other_cover);
        // Chorus colours depend on the role: a creator is red on the left with blue on the right.
        // Joining swaps the colours and loads the other singer's avatar when the song has a uid
        // above 0.
        if ((recordData.recordModel & RECORD_MODEL_CHORUS) > 0) {
            if (recordData.isCreateChorus) {
                meCoverImage.setBackgroundResource(R.drawable.red_cover_left);
                otherCoverImage.setBackgroundResource(R.drawable.blue_cover_right);
            } else {
                meCoverImage.setBackgroundResource(R.drawable.blue_cover_left);
                otherCoverImage.setBackgroundResource(R.drawable.red_cover_right);
                otherAvatarView.setImageResource(R.drawable.default_red_avatar);
                if (songInfo != null && songInfo.uid > 0) {
                    loadAvatar(ImageLoader.getAvatarUrl(songInfo.uid, true), otherAvatarView);
                }
            }

            UserInfo userInfo = UserInfoManager.getInstance().getMyInfo();
            if (userInfo != null) {
                loadAvatar(userInfo.head, meAvatarView);
            }
            // meLayout and otherLayout are set only in chorus mode. postChorusBitmaps checks
            // meLayout, so cover capture never runs in other modes.
            meLayout = findViewById(R.id.chorus_me_layout);
            otherLayout = findViewById(R.id.chorus_other_layout);
        } else {
            meCoverImage.setVisibility(View.GONE);
            otherCoverImage.setVisibility(View.GONE);
        }
    }

    /**
     * Both callbacks return false, so the image is still set into the view. A successful load
     * schedules a new capture of the chorus cover bitmaps, which include this avatar.
     */
    private void loadAvatar(String avatarUrl, ImageView avatarView) {
        getRequestManager().load(avatarUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                // 图片异步加载完成后，重新生成新的封面
                postChorusBitmaps();
                return false;
            }
        }).into(avatarView);
    }

    public void onMvInit(){

    }

    /**
     * NORMAL shows the first pitch area and tips row and hides the video area. MTV and MV show the
     * video area with the second pitch area and tips row.
     */
    public void updateTimeAndMode() {
        switch (recordType) {
            case NORMAL:
                findViewById(R.id.ll_mv_video).setVisibility(View.GONE);
                findViewById(R.id.rl_pitch_area).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_pitch_area2).setVisibility(View.GONE);
                findViewById(R.id.ll_bottomtips).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_bottomtips2).setVisibility(View.GONE);
                break;
            case MTV:
                findViewById(R.id.ll_mv_video).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_pitch_area).setVisibility(View.GONE);
                findViewById(R.id.rl_pitch_area2).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_bottomtips).setVisibility(View.GONE);
                findViewById(R.id.ll_bottomtips2).setVisibility(View.VISIBLE);
                break;
            case MV:
                findViewById(R.id.ll_mv_video).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_pitch_area).setVisibility(View.GONE);
                findViewById(R.id.rl_pitch_area2).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_bottomtips).setVisibility(View.GONE);
                findViewById(R.id.ll_bottomtips2).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for music-stream focus on resume. Any exception is swallowed, so resuming continues.
     */
    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
        }
    }

    /**
     * Pairs with requestAudioFocus in onPause, and then drops the listener reference.
     */
    private void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(audioFocusListener);
        audioFocusListener = null;
    }

    private SimpleMusicPlayer.PlayerListener playbackListener = new SimpleMusicPlayer.PlayerListener() {
        @Override
        public void onStateChanged() {
        }
    };

    /**
     * True when the original vocal plays instead of the backing. Only onMusicModeClick toggles it,
     * and each new player receives it.
     */
    private boolean isMusicMode = false;

    /**
     * Clip bounds in ms, set in initContent only in clip mode. Otherwise startTimeMs stays 0 and
     * the progress offset has no effect.
     */
    private int startTimeMs;
    private int endTimeMs;
    /**
     * Jumps player, recorder and pitch views to the end of the prelude when more than 2 seconds of
     * it remain. With a 12-second prelude at second 3, the delta is 9: both jump to 12, the pitch
     * views advance 9, currentSecond becomes 12 and seekOffset 9. At second 10 the delta is 2, so
     * nothing moves, but the buttons still hide.
     */
    private View.OnClickListener skipPreludeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long st = System.currentTimeMillis();
            int seconds = lyricView.getPreludeSeconds();
            // A negative currentSecond, meaning no progress yet, counts as 0.
            currentSecond = currentSecond < 0 ? 0 : currentSecond;
            int delta = seconds - currentSecond;
            if (delta > 2) {
                // The loading dialog stays open until the 2039 event dismisses it and clears the
                // recorder's skipping state.
                showSkipLoading();
                if (recorder != null) {
                    recorder.skipTo(seconds);
                }
                if (musicPlayer != null) {
                    musicPlayer.skipTo(seconds);
                }

                pitchView.skipSeconds(delta);
                pitchView2.skipSeconds(delta);
                currentSecond += delta;
                seekOffset = delta;
            }
            skipPreludeButton.setVisibility(View.GONE);
            skipPrelude2Button.setVisibility(View.GONE);
        }
    };

    /**
     * Adds the dialog through a transaction committed with state loss allowed, so it can appear
     * even after state was saved. The reference is kept for the 2039 handler.
     */
    private void showSkipLoading() {
        AlertLoadingDialog dialog = AlertLoadingDialog.newInstance(getString(R.string.skip_melody_ing), false);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialog, "AlertLoadingDialog");
        ft.commitAllowingStateLoss();
        skipLoadingDialog = dialog;
    }

    /**
     * Ends the take early once the lyrics are over, outside MV mode. isSeeking stops progress
     * updates, the recorder seeks to musicInfo.duration divided by 1000, currentSecond follows,
     * and the player is stopped.
     */
    private View.OnClickListener skipEndingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            skipEndingButton.setVisibility(View.GONE);
            skipEnding2Button.setVisibility(View.GONE);

            if (recordType != RecordType.MV && recorder != null && musicPlayer != null) {
                AudioInfo musicInfo = musicPlayer.getAudioInfo();
                if (musicInfo != null) {
                    // With a duration of 215000000, the recorder seeks to 215000 and currentSecond
                    // becomes 215.
                    int skipMsToWrite = (int) (musicInfo.duration / 1000);
                    if (skipMsToWrite > 0) {
                        isSeeking = true;
                        recorder.seekTo(skipMsToWrite);
                        currentSecond = skipMsToWrite / 1000;
                        musicPlayer.stop();
                    }
                }
            }
        }
    };

    public void onLineChange(int position) {
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
        }
    };

    /**
     * Captures a layout with its cover forced visible and the avatar foreground off. Both are
     * restored only if the cover was not already visible. The bitmap goes to the chorus lyric
     * view.
     */
    private Bitmap captureCoverBitmap(View coverView, CircleImageView circleCover, View layout) {
        int visibility = coverView.getVisibility();
        if (visibility != View.VISIBLE) {
            coverView.setVisibility(View.VISIBLE);
            circleCover.setDrawForeground(false);
        }
        Bitmap bitmap = ViewCaptureUtils.capture(layout);
        if (visibility != View.VISIBLE) {
            coverView.setVisibility(visibility);
            circleCover.setDrawForeground(true);
        }
        return bitmap;
    }

    private void updateChorusBitmaps() {
        Bitmap bitmap = captureCoverBitmap(meCoverImage, meAvatarView, meLayout);
        lyricView.setMeBitmap(bitmap);

        Bitmap otherBitmap = captureCoverBitmap(otherCoverImage, otherAvatarView, otherLayout);
        lyricView.setOtherBitmap(otherBitmap);
    }

    /**
     * Capture runs 300 ms later on meLayout's queue. It is called when the window attaches and
     * whenever an avatar image arrives.
     */
    private void postChorusBitmaps() {
        if (meLayout != null) {
            meLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateChorusBitmaps();
                }
            }, 300);
        }
    }

    /**
     * Turns a song-time position into the clock text, score and view positions. Seconds are
     * counted from recordData.startTime: in a clip starting at 30000, ms 105500 gives 75, shown as
     * 01:15. The text changes only when the second changes and is 0 or more, and any ms of 0 or
     * less shows 00:00.
     */
    public void updateProgress(int ms) {//将时间格式化成分秒
        int second = (ms - recordData.startTime) / 1000;//减去开始的偏移量
        if (second != currentSecond && second >= 0) {//计算了经过多少秒
            currentSecond = second;
            if (ms <= 0) {
                timeText.setText("00:00");
            } else {
                String time = String.format("%02d:%02d", currentSecond / 60, currentSecond % 60);
                timeText.setText(time);
            }
        }

        if (!isOperaMode) {
            // The shown score is the higher of the two pitch views' scores. It is forced to 0
            // while ms is 0 or less and written only when it changes.
            LyricPitchView2 lyricPitchView = pitchView.getRecordScore() > pitchView2.getRecordScore()//视唱分
                    ? pitchView : pitchView2;
            int score = lyricPitchView.getRecordScore();
            score = ms > 0 ? score : 0;
            if (lastScore != score) {
                scoreText.setText(score + getString(R.string.scroe1));
                lastScore = score;
            }
        }
        // Both pitch views and the lyric line follow every ms, even when the clock text stays the
        // same.
        pitchView.updatePosition(ms);
        pitchView2.updatePosition(ms);
        lyricView.updateCurrentLine(ms);
    }


    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    /**
     * Toggles the original vocal, fetching it first when needed. Nothing happens without songInfo,
     * or when a stereo song has no original URL. For a stereo song whose original path is empty or
     * missing on disk, it starts a download, whose completion calls back here. Otherwise it flips
     * isMusicMode, relabels the button and applies the mode to the player.
     */
    public void onMusicModeClick() {
        if (songInfo == null || (TextUtils.isEmpty(songInfo.original) && !isMonoSound)) {
            return;
        }

        if ((recordData == null || TextUtils.isEmpty(recordData.originaPath)) && !isMonoSound) {
            //关键逻辑2 点开始切换时进行下载
            startDownloadMusic();
        } else {
            File f = null;
            if (!isMonoSound) {
                f = new File(recordData.originaPath);
            }
            if (!isMonoSound && (f == null || !f.exists())) {
                //关键逻辑2 点开始切换时进行下载
                startDownloadMusic();
            } else {
                isMusicMode = !isMusicMode;//是否开启原唱
                musicModeButton.setText(isMusicMode ? R.string.mode_music : R.string.mode_original);
                GoogleAnalyticsManager.getInstance().logEvent("錄音信息",
                        getString(recordType == RecordType.MV ? R.string.record_mv : R.string.record_song),
                        String.valueOf(recordData.musicID));

                applyMusicMode();
            }
        }
    }

    public void applyMusicMode() {
        if (musicPlayer != null) {
            musicPlayer.setOriginalMode(isMusicMode);
        }
    }


    /**
     * Only NORMAL mode offers the switch. Confirming stops with STOP_AS_MV_MODE, which
     * onRecorderStopped answers by deleting PCM and calling onMvModeChanged.
     */
    public void onMvModeClick() {
        if (recordType == RecordType.NORMAL) {
            alertDialog = DialogUtils.showResConfirmDialog(R.string.title_tip, R.string.sure_change_to_mv_mode, R.string.ok,
                    R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissAlertDialog();
                            stopRecording(STOP_AS_MV_MODE);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissAlertDialog();
                        }
                    });
        }
    }


    /**
     * Reacts to a finished recorder according to stopAction, then releases recorder and player.
     * DONE saves and opens the editor; RESING deletes PCM and finishes; MV_MODE deletes PCM and
     * switches mode. NOT_SAVING deletes PCM and builds a new player 1000 ms later; any other code
     * only releases. The recorded duration is taken from currentSecond, which is then reset to -1.
     */
    public void onRecorderStopped() {
        if (recordData == null) {
            return;
        }
        recordData.recordDuration = currentSecond;//播放时长
        currentSecond = -1;

        // saveAndEdit runs before the releases below because it reads pending samples and buffer
        // size from recorder and player.
        if (stopAction == STOP_AS_DONE) {
            saveAndEdit();
        } else if (stopAction == STOP_AS_RESING) {
            dismissLoadingDialog();
            deleteTempPcm();//删除临时pcm文件
            finish();
        } else if (stopAction == STOP_AS_MV_MODE) {
            dismissLoadingDialog();
            deleteTempPcm();
            onMvModeChanged();
        }
        Logger.e(TAG, "onRecorderStop1");

        if (recorder != null) {
            recorder.release();
        }
        Logger.e(TAG, "onRecorderStop2");

        if (musicPlayer != null) {
            musicPlayer.release();
        }
        Logger.e(TAG, "onRecorderStop3");

        // The rebuild is scheduled only after both releases above.
        if (stopAction == STOP_AS_NOT_SAVING) {
            dismissLoadingDialog();
            deleteTempPcm();

            // 延迟一秒后重新生成播放器
            getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initMusicPlayer();
                }
            }, 1000);
        }
        Logger.e(TAG, "onRecorderStop4");
    }

    private void onMvModeChanged() {
    }

    /**
     * Setting currentSecond to -1 and calling updateProgress(0) resets clock and score to zero.
     * The resing, setting, finish and MV buttons stay disabled until onCountdownFinished.
     */
    public void startCountdown() {
        currentSecond = -1;
        updateProgress(0);

        readyLayout.setVisibility(View.VISIBLE);
        readyTimeImage.setImageResource(readyCountdownRes);

        findViewById(R.id.btn_resing).setEnabled(false);
        findViewById(R.id.btn_setting).setEnabled(false);
        findViewById(R.id.btn_over).setEnabled(false);
        findViewById(R.id.btn_mv_mode).setEnabled(false);

        getContentView().postDelayed(readyCountdownTask, 1000);
    }

    /**
     * Re-enables the controls and starts the recorder. In clip mode the skip dots start here as
     * well.
     */
    public void onCountdownFinished() {
        readyLayout.setVisibility(View.GONE);

        findViewById(R.id.btn_resing).setEnabled(true);
        findViewById(R.id.btn_setting).setEnabled(true);
        findViewById(R.id.btn_over).setEnabled(true);
        findViewById(R.id.btn_mv_mode).setEnabled(true);

        if (isClipMode) {
            startSkipHideTimer();
        }

        startRecorder();
    }

    /**
     * While recording, asks before discarding. Otherwise stopRecording with STOP_AS_RESING passes
     * its guard but stops nothing, and the activity finishes directly. The press is always
     * reported as handled.
     */
    @Override
    public boolean handleBackPressed() {
        if (isRecording()) {
            showCancelRecordDialog();
        } else {
            stopRecording(STOP_AS_RESING);
            finish();
        }
        return true;
    }


    /**
     * Builds the tip line from the configured key shift and the reverb preset. Presets 0 to 3 have
     * their own names, 4 to 6 share the custom label, and any other value shows none. With key -2
     * and preset 1, the line is the minus-key label with "：- 2", three spaces, then the reverb
     * label with the KTV name. Opera mode shows only the reverb part.
     */
    public void updateEffectText() {
        int musicPitch = Configure.getInstance().getRecordMusicTone();
        String pitchStart = musicPitch >= 0 ? getString(R.string.add_audio_key) : getString(R.string.subtract_audio_key);
        String pitchSign = formatKeyShift(musicPitch);
        String pitchText = pitchStart + "：" + pitchSign;

        String reverbType;
        switch (Reverber.getCurrentSettingInfo().getPresetType()) {
            case 0:
                reverbType = getString(R.string.record_reverb_studio);
                break;
            case 1:
                reverbType = getString(R.string.record_reverb_ktv);
                break;
            case 2:
                reverbType = getString(R.string.record_reverb_limpid);
                break;
            case 3:
                reverbType = getString(R.string.record_reverb_theater);
                break;
            case 4:
            case 5:
            case 6:
                reverbType = getString(R.string.record_reverb_custom);
                break;
            default:
                reverbType = getString(R.string.record_reverb_none);
                break;
        }
        reverbType = getString(R.string.record_reverb) + "：" + reverbType;

        String bottomTipsString;
        if (isOperaMode) {
            bottomTipsString = reverbType;
        } else {
            bottomTipsString = pitchText + "   " + reverbType;
        }

        if (bottomTipsText != null) {
            bottomTipsText.setText(bottomTipsString);
            bottomTips2Text.setText(bottomTipsString);
        }
    }

    /**
     * Puts a space after the sign: -3 becomes "- 3", 2 becomes "+ 2", and 0 stays "0".
     */
    public String formatKeyShift(int shift) {
        String temp = String.valueOf(shift);
        if (shift < 0) {
            temp = temp.replace("-", "- ");
        } else if (shift > 0) {
            temp = "+ " + temp;
        }

        return temp;
    }

    /**
     * Confirming stops with STOP_AS_RESING, which ends in finish once the recorder reports its
     * stop.
     */
    public void showCancelRecordDialog() {
        alertDialog = DialogUtils.showConfirmDialog(SingSongActivity.this,
                getString(R.string.title_tip),
                getString(R.string.is_cancel_record),
                getString(R.string.ok),
                getString(R.string.cancel),
                new View.OnClickListener() {//回调
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                        stopRecording(STOP_AS_RESING);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                    }
                });
    }

    /**
     * Entry point for ending a take. When nothing is recording, only STOP_AS_RESING and
     * STOP_TO_DONE get through. DONE and NOT_SAVING show a saving or cancelling dialog only while
     * music is still playing. The pitch views always stop. The player and recorder stop only while
     * recording, and the recorder receives true only for STOP_AS_DONE.
     */
    public void stopRecording(int action) {
        if (!isRecording() && action != STOP_AS_RESING && action != STOP_TO_DONE) {
            return;
        }

        stopAction = action;
        if (action == SingSongActivity.STOP_AS_DONE && musicPlayer.isPlaying()) {
            loadingDialog = DialogUtils.showLoadingDialog(SingSongActivity.this, getString(R.string.saving), null);
        } else if (action == SingSongActivity.STOP_AS_NOT_SAVING && musicPlayer.isPlaying()) {
            loadingDialog = DialogUtils.showLoadingDialog(SingSongActivity.this, getString(R.string.canceling), null);
        } else if (action == SingSongActivity.STOP_TO_DONE) {
            // A decode failure is reported with the music ID and the backing file's length. The
            // dialog that follows cannot be cancelled, and its OK finishes the activity.
            String path = recordData.musicFilePath;
            File tmpfile = null;
            if (path != null && path.length() > 0) {
                tmpfile = new File(path);
            }
            String songSize = songInfo != null ? songInfo.size : null;
            // The length is 0 when the music path is empty.
            int length = (int) (tmpfile == null ? 0 : tmpfile.length());
            if (songSize != null) {
                Logger.e(TAG, "length:%d, size:%s", length, songSize);
            }
            ErrorReporter.report(getString(R.string.decode_failed_feedback,
                    recordData.musicID, length), null);
            AlertDialog dialog = AlertDialog.newInstance(getString(R.string.prompt),
                    getString(R.string.decode_failed), getString(R.string.ok), null);
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SingSongActivity.this.finish();
                }
            });
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "DecodeFailedDialog");
        }


        if (pitchView != null) {
            pitchView.stop();
        }
        if (pitchView2 != null) {
            pitchView2.stop();
        }
        Logger.e(TAG, "isRecording stop :: " + isRecording());
        // The player stops before the recorder. The recorder's stop then triggers
        // onRecorderStopped through its listener.
        if (isRecording()) {
            musicPlayer.stop();
            Logger.e(TAG, "isRecording stop");
            recorder.stopRecord(action == STOP_AS_DONE);
        }
    }

    /**
     * Copies the score and effect settings into recordData and opens SongEditActivity. In MV mode
     * it waits until a first take has started, and in every mode until the recorder has reported
     * its stop. The score is the higher pitch view's score, or -1 when the first pitch view has no
     * valid score.
     */
    public void saveAndEdit() {
        if (recordType == RecordType.MV && isFirstRecordPending) {
            return;
        }
        if (!isRecordStopped) {
            return;
        }

        dismissLoadingDialog();

        LyricPitchView2 lyricPitchView = pitchView.getRecordScore() > pitchView2.getRecordScore()
                ? pitchView : pitchView2;

        int score = lyricPitchView.getRecordScore();
        recordData.recordScore = score;
        if (!pitchView.hasValidScore()) {
            recordData.recordScore = -1;
        }
        recordData.reverbType = Reverber.getCurrentSettingInfo().getPresetType();
        recordData.recordVolume = Configure.getInstance().getRecordVoiceVolume();
        recordData.musicPitch = Configure.getInstance().getRecordMusicTone();
        recordData.musicVolume = Configure.getInstance().getRecordMusicVolume();

        // Non-MV takes clear only the MV bit with 0xe and keep the chorus, cut and MTV bits.
        if (recordType == RecordType.MV) {
            recordData.recordModel |= RECORD_MODEL_MV;
        } else {
            recordData.recordModel &= 0xe;
        }
        // While the original track is still downloading, the editor is not opened, even though
        // recordData has already been updated.
        if (isDownloading) {
            return;
        }

        Intent intent = new Intent(SingSongActivity.this, SongEditActivity.class);
        intent.putExtra("SingRecordData", recordData);
        intent.putExtra("IsMvMode", recordType == RecordType.MV);

        // Despite its name, playPosMs is a sample count: the samples pending in the recorder plus
        // the player's buffer in samples. For example, 1000 pending plus 8192 bytes at 4 bytes per
        // sample gives 3048. TimeUtils converts it to ms at the recorder's sample rate, and the
        // recorder's start offset is subtracted.
        int playPosMs = recorder.getPendingSamples()
                + musicPlayer.getBufferSize() / musicPlayer.getBytesPerSample();
        intent.putExtra("offsetMs",
                (int) TimeUtils.toMillis(recorder.getSampleRate(), 1, playPosMs) - recorder.getStartOffset());
        startActivity(intent);
        finish();
    }

    /**
     * Event codes are matched as bare numbers. 2003 carries a Boolean decode result, 2008, 2038
     * and 2111 an Integer. A wrong data type throws ClassCastException.
     */
    public void onEventMainThread(EventData event) {
        // EventBus calls these handlers on the main thread. Codes not listed fall through to
        // default and are ignored.
        switch (event.type) {
            // Total time is the clip length in clip mode, (endTime - startTime) / 1000, and
            // duration / 1000000 otherwise. A clip from 30000 to 90000 gives 60, shown as 01:00.
            // Without musicInfo, the previous value is shown.
            case 2003: {
                AudioInfo musicInfo = musicPlayer.getAudioInfo();
                if (musicInfo != null) {
                    if ((recordData.recordModel & RECORD_MODEL_CUT_MUSIC) > 0) {
                        musicDurationMs = (recordData.endTime - recordData.startTime) / 1000;
                    } else {
                        musicDurationMs = musicInfo.duration / 1000000;
                    }
                }
                timeText.setText("00:00");
                String totalTime = String.format("%02d:%02d", musicDurationMs / 60, musicDurationMs % 60);
                totalTimeText.setText(totalTime);

                dismissSavingDialog();

                // Without record permission the countdown does not start.
                // onRequestPermissionsResult starts it when request code 2 is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    int id = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                            ? R.string.permission_record_audio : R.string.permission_record_audio_only;
                    PermissionDialogs.requestRecordPermission(this,
                            PermissionDialogs.getTitle(this, id),
                            PermissionDialogs.getMessage(this, id), null);
                    return;
                }

                if ((Boolean) event.data) {
                    startCountdown();
                } else {
                    ToastUtils.showTip(R.string.tip_decode_song_error);
                }
                break;
            }
            // State 1 marks a headset and state 0 clears it, on both recordData and any current
            // recorder. Other values change nothing.
            case 2008: {
                int state = (Integer) event.data;
                if (state == 1) {
                    recordData.headsetOn = 1;
                    if (recorder != null) {
                        recorder.setHeadsetOn(true);
                    }
                } else if (state == 0) {
                    recordData.headsetOn = 0;
                    if (recorder != null) {
                        recorder.setHeadsetOn(false);
                    }
                }
                break;
            }
            case 2004:
            case 2015:
                updateEffectText();
                break;
            case 2038: {
                int state = (Integer) event.data;
                GoogleAnalyticsManager.getInstance().logEvent("錄音信息", "播放回調", String.valueOf(state));
                break;
            }
            // The Integer is widened to long and then narrowed back to int for the player.
            case 2111: {
                long pos = (Integer) event.data;
                if (musicPlayer != null) {
                    musicPlayer.setOffset((int) pos);
                }
                break;
            }
            // Ends a prelude skip: the recorder leaves its skipping state, the skip loading dialog
            // is dismissed, and the lyric fling is ended.
            case 2039:
                recorder.setSkipping(false);
                if (skipLoadingDialog != null) {
                    skipLoadingDialog.dismissAllowingStateLoss();
                }
                lyricView.setFlingOver();
                break;
            // Ends the take as done, which saves through onRecorderStopped and saveAndEdit.
            case 2040:
                stopRecording(STOP_AS_DONE);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the setting to the current recorder. Before the first recorder exists, the event has
     * no effect here.
     */
    public void onEventMainThread(RecordStateEvent event) {
        if (recorder != null) {
            recorder.setRecordState(event.value);
        }
    }

    public void onEventMainThread(VolumeEvent event) {
        if (recorder != null) {
            recorder.setVolume(event.value);
        }
    }

    public void onEventMainThread(PitchEvent event) {
        if (recorder != null) {
            recorder.setPitch(event.value);
        }
    }

    /**
     * Creates and opens a recorder bound to the current player. It does nothing while recording or
     * when no player exists. Duration and sample rate come from the player's audio info, with 300
     * and 44100 as fallbacks when the info is missing. If opening fails, a non-cancelable dialog
     * finishes the activity; otherwise startRecording begins capture.
     */
    public void startRecorder() {
        if (isRecording()) {
            return;
        }
        if (musicPlayer == null) {
            return;
        }

        currentSecond = -1;
        seekOffset = 0;
        isSeeking = false;

        recordData.headsetOn = isHeadsetPlugged() ? 1 : 0;
        AudioInfo musicInfo = musicPlayer.getAudioInfo();

        if (musicInfo != null) {
            musicDurationMs = musicInfo.duration / 1000000;
            recordData.musicSampleRate = musicInfo.sampleRate;
        } else {
            musicDurationMs = 300;
            recordData.musicSampleRate = 44100;
        }

        RecordType type = RecordType.NORMAL;

        recorder = new RecorderImpl();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int outLatency = 0;
        // 通过反射读取输出延迟
        try {
            // getOutputLatency is looked up by reflection. On any failure, outLatency stays 0.
            outLatency = (int) am.getClass().getMethod("getOutputLatency", int.class)
                    .invoke(am, AudioManager.STREAM_MUSIC);
            Logger.e(TAG, "latency:" + outLatency);
        } catch (Exception e) {
        }

        recorder.setOperaMode(isOperaMode);
        recorder.setSavePath(recordData.recordSavePath);
        recorder.setRecorderListener(new Recorder.RecorderListener() {//录音监听
            @Override
            public void onRecordStop(Recorder recorder) {//录音停止
                // A stop from an older recorder is ignored, so only the current recorder changes
                // isRecordStopped and runs onRecorderStopped.
                if (recorder != SingSongActivity.this.recorder) {
                    return;
                }
                isRecordStopped = true;
                Logger.e(TAG, "onRecordStop");
                onRecorderStopped();
            }
        });
        recorder.setPitchCallback(new BiConsumer<Integer, Integer>() {
            @Override
            public void accept(Integer data1, Integer data2) {
                pitchView.onChanged(data1, data2);
                pitchView2.onChanged(data1, data2);
            }
        });

        // Recorder and player each hold the other, and they are linked before open and start.
        recorder.setMusicPlayer(musicPlayer);
        musicPlayer.setRecorder(recorder);

        // The rate is stored before opening, and recordData carries it on to SongEditActivity.
        recordData.recordSampleRate = recorder.getSampleRate();
        if (!recorder.open()) {

            AlertDialog dialog = AlertDialog.newInstance(getString(R.string.prompt),
                    getString(R.string.no_record_permission), getString(R.string.ok), null);
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "OpenRecordFailedDialog");
            return;
        }

        startRecording();
    }

    /**
     * Starts pitch tracking and capture. The main prelude button is shown only for NORMAL takes
     * that are neither opera nor clip. MTV hides its second prelude button, and the music-mode
     * button becomes usable.
     */
    private void startRecording() {
        if (pitchView == null) {
            return;
        }
        Logger.e(TAG, "startToRecord start");
        pitchView.start();
        pitchView2.start();

        if (recordType == RecordType.MV || isOperaMode
                || (recordData.recordModel & RECORD_MODEL_CUT_MUSIC) > 0) {
            skipPreludeButton.setVisibility(View.GONE);//mv模式和戏曲没有跳过前奏功能
        } else if (recordType == RecordType.MTV) {
            skipPrelude2Button.setVisibility(View.GONE);
        } else {
            skipPreludeButton.setVisibility(View.VISIBLE);
        }

        musicModeButton.setEnabled(true);//可以切换成原唱

        recorder.start();//开始录音

        // These flags mark a take in progress. stopAction defaults to RESING until stopRecording
        // sets a different code.
        isFirstRecordPending = false;
        isRecordStopped = false;
        stopAction = STOP_AS_RESING;
        // Clip takes, except in opera mode, tell the recorder to start its clip and show the skip
        // dots.
        if ((recordData.recordModel & RECORD_MODEL_CUT_MUSIC) > 0 && !isOperaMode) {
            recorder.startClip();
            startSkipHideTimer();
        }
    }

    /**
     * For example, a flag of 2 (chorus only) gives NORMAL, and 8 gives MTV.
     */
    private void parseRecordType(int flag) {
        if ((flag & RECORD_MODEL_MV) > 0) {
            recordType = RecordType.MV;
        } else if ((flag & RECORD_MODEL_MTV) > 0) {
            recordType = RecordType.MTV;
        } else {
            recordType = RecordType.NORMAL;
        }
    }

    /**
     * Opens the feedback page with the music ID in its query, but only when the ID is above 0.
     */
    private void openFeedback() {
        if (recordData != null && recordData.musicID > 0) {
            UrlOpener.open(getString(R.string.song_feed_back),
                    String.format(Locale.getDefault(), "https://melody.example/app/feedBack?melodyId=%d",
                            recordData.musicID));
        }
    }

    /**
     * Called when the lyrics run out. Skip-ending is offered only in NORMAL or MTV takes that are
     * neither opera nor clip and have more than 5 seconds left. At second 200 of 215 the button
     * shows because 205 < 215; at second 211 it is hidden. MTV uses the second button.
     */
    @Override
    public void onLrcEnding() {
        Logger.e(TAG, "onLrcEnd");
        if (recordType != RecordType.MV && !isOperaMode
                && (recordData.recordModel & RECORD_MODEL_CUT_MUSIC) <= 0) {
            if (currentSecond > 0 && musicDurationMs > 0 && currentSecond + 5 < musicDurationMs) {
                if (recordType == RecordType.MTV) {
                    skipEnding2Button.setVisibility(View.VISIBLE);
                } else {
                    skipEndingButton.setVisibility(View.VISIBLE);
                }
            } else {
                skipEndingButton.setVisibility(View.GONE);
                skipEnding2Button.setVisibility(View.GONE);
            }
        } else {
            skipEndingButton.setVisibility(View.GONE);
            skipEnding2Button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel_download) {
            onCancelDownload(v);
        }
    }


    /**
     * For request code 2, a grant starts the countdown, while a denial or an empty result shows a
     * centred toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCountdown();
                } else {
                    ToastUtils.showWithGravity(R.string.permission_failed, Gravity.CENTER);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests audio focus and resumes recorder and player, mirroring onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        requestAudioFocus();
        if (recorder != null) {
            recorder.resume();
        }
        if (musicPlayer != null) {
            musicPlayer.resume();
        }
    }

    /**
     * Pauses recorder and player before giving up audio focus.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (recorder != null) {
            recorder.pause();
        }
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
        abandonAudioFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Tears the screen down. The background bitmap is detached from its view before being
     * recycled. It then posts event 2010, cancels a pending countdown and unregisters from
     * EventBus. onRecorderStopped runs with STOP_AS_DO_NOTHING, so it only releases recorder and
     * player. The player is released again and the field cleared before the base class and
     * ArrayPool release.
     */
    @Override
    public void releaseData() {
        if (backgroundBitmap != null) {
            backgroundImage.setImageBitmap(null);
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        EventBus.getDefault().post(new EventData(2010));
        if (getContentView() != null) {
            getContentView().removeCallbacks(readyCountdownTask);
        }

        EventBus.getDefault().unregister(this);
        stopAction = STOP_AS_DO_NOTHING;
        Logger.e(TAG, "onActivityDestroy");
        onRecorderStopped();

        if (musicPlayer != null) {
            musicPlayer.release();
        }
        musicPlayer = null;
        super.releaseData();
        ArrayPool.getInstance().release();
    }

    @Override
    public Bundle prepareSavedState(Bundle savedInstanceState) {
        return null;
    }

    /**
     * Sets up the immersive bar and waits for the decor view to attach before reading the notch.
     */
    @Override
    public void setupEdgeToEdge() {
        ImmersionBar.with(this).init();
        getWindow().getDecorView().addOnAttachStateChangeListener(this);
    }

    /**
     * Captures the chorus covers once the window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        postChorusBitmaps();
    }

    /**
     * Roles 0 and 1 highlight me: my foreground is off and my cover shown, while the other cover
     * is hidden. Role 2 reverses this, and other values change nothing.
     */
    @Override
    public void onRoleChanged(int role) {
        if ((recordModel | RECORD_MODEL_CHORUS) <= 0) {
            return;
        }
        switch (role) {
            case 0:
            case 1:
                meAvatarView.setDrawForeground(false);
                otherAvatarView.setDrawForeground(true);
                otherCoverImage.setVisibility(View.INVISIBLE);
                meCoverImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                meAvatarView.setDrawForeground(true);
                otherAvatarView.setDrawForeground(false);
                meCoverImage.setVisibility(View.INVISIBLE);
                otherCoverImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sets the top padding to the notch height on notched screens and to 0 otherwise. The listener
     * then removes itself, so it runs once.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull View v) {
        boolean hasNotch = ImmersionBar.hasNotchScreen(v);
        Logger.i(TAG, "ImmersionBar hasNotchScreen2:" + hasNotch);
        View actionBar = findViewById(R.id.action_bar);
        actionBar.setPadding(actionBar.getPaddingLeft(), hasNotch ? ImmersionBar.getNotchHeight(this) : 0,
                actionBar.getPaddingRight(), actionBar.getPaddingBottom());
        getWindow().getDecorView().removeOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull View v) {
    }
}
