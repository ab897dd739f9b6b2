/*
 * Lets the user review a finished recording before keeping it: it plays the take back with
 * scrolling lyrics and a seek bar, shows the score medal, and allows re-singing or saving.
 * initContent reads the SingRecordData extra and builds the screen from it, and recordModel bits
 * select video preview, clip-range lyrics and which temporary files are deleted. Saving stops
 * playback, mixes the voice and accompaniment files through an MP3Builder encode thread, and on
 * completion copies the result into the local directory and inserts a LocalSongTable row.
 * releaseData detaches listeners, stops the player and deletes the temporary recording files.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.database.DbHelper;
import com.database.model.LocalSongInfo;
import com.database.table.LocalSongTable;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.obtalin.AppCacheDir;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.audio.Aquarius;
import com.obtalin.audio.AudioHelper;
import com.obtalin.audio.MP3Builder;
import com.obtalin.audio.PCMPlayer;
import com.obtalin.audio.Reverber;
import com.obtalin.component.AvatarView;
import com.obtalin.component.MarkedSeekBar;
import com.obtalin.component.slidingup.SlidingUpPanelLayout;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.fragments.AudioSettingCommonFragment;
import com.obtalin.fragments.AudioSettingFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.GoogleAnalyticsManager;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.SingRecordData;
import com.obtalin.model.SongInfo;
import com.obtalin.model.UserInfo;
import com.obtalin.songlyric.LyricView;
import com.obtalin.template.OnCompletionListener;
import com.obtalin.template.OnProgressListener;
import com.obtalin.util.Alert;
import com.obtalin.util.BundleAndFilterFactory;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.ImageUtil;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.TipHelper;
import com.utils.FileUtils;
import com.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.HashMap;

import mp3.Mp3CompletionListener;

import org.json.JSONObject;

/**
 * Implements OnDataCallBack so the debug-status reply from SongDataMgr arrives in onSuccess, and
 * OnClickListener for the re-sing and save buttons.
 */
public class SongEditActivity extends BaseActivity implements
        OnClickListener, OnDataCallBack {

    private final static String TAG = "SongEditActivity";

    /**
     * Set only by the save completion callback; while false, back and re-sing ask for confirmation
     * before leaving.
     */
    public boolean isSaved = false;
    /**
     * Every place shown here that drops this player first nulls its progress and playback
     * listeners, then stops it, so no callbacks reach the activity afterwards.
     */
    public PCMPlayer player = null;
    public LyricView lyricView;

    public ImageView scoreMedalView;// 分数得牌

    public AvatarView avatarView;// 头像
    public ImageView playButton;// 播放控制
    public TextView timeText;// 录音时间
    public MarkedSeekBar seekBar;

    public View closeScoreTipsButton;// 收起分数信息
    public View scoreTipsLayout;// 分数信息

    public SlidingUpPanelLayout slidingLayout;// 拖动的view

    public View showScoreTipsButton;// 分数

    public TextView songNameText;// 歌名
    public TextView singerText;// 演唱者
    public TextView winnerTipsText;// 打败了多少%
    public View shareButton;// 分享
    public View videoView;// video view
    public ImageView videoPreviewView;// 视频预览图
    public View saveButton;// 保存

    public AudioSettingFragment settingFragment = null;

    /**
     * Both start at -1 so the first positive position passed to updateProgress always counts as a
     * change and refreshes the text and seek bar.
     */
    public int lastPositionMs = -1;
    public int lastSecond = -1;

    // 录制数据
    public SingRecordData recordData;
    /**
     * Scaled by 1000 / 100 in onSave to give the voice offset passed to buildMp3, and sent
     * unchanged to analytics when the save completes.
     */
    public int recordProgress = 0;
    public Bitmap backgroundBitmap = null;
    public ImageView backgroundView;

    /**
     * True when the record has musicID 0; hides the help link, the music settings and the whole
     * score display.
     */
    public boolean isNoMusic = false;// 是否无伴奏
    /**
     * Video mode is bit 1 of recordModel, while clip mode requires recordModel to equal 4 exactly,
     * so a value of 5 is both video mode and not clip mode.
     */
    public boolean isVideoMode = false;
    public boolean isClipMode = false;

    public View scoreTipsContainer;

    /**
     * Filled from the debug-status reply in onSuccess and copied into the MP3Builder debugMode
     * flag when saving.
     */
    public boolean isSongEditEnabled = false;

    public boolean canSave = true;

    public boolean isSeeking = false;

    public int seekPosition = -1;

    /**
     * Read from the "offsetMs" intent extra and subtracted from the scaled recordProgress when the
     * save offset is computed.
     */
    public int offsetMs;

    public DataResponseListener responseListener;

    /**
     * Checks run in a fixed order and the method always returns true, so the back key is always
     * consumed here: an open score panel is hidden first, a visible loading dialog swallows the
     * key so an encode in progress is not abandoned, an unsaved take by a user with a positive uid
     * gets a confirm dialog, and otherwise the screen closes.
     */
    @Override
    public final boolean handleBackPressed() {
        if (findViewById(R.id.ll_score_tips).getVisibility() == View.VISIBLE) {
            findViewById(R.id.ll_score_tips).setVisibility(View.GONE);
            return true;
        } else if (loadingDialog != null && loadingDialog.isVisible()) {
            return true;
        } else if (!isSaved && UserInfoManager.getInstance().myUid > 0) {
            // 按返回键的判断：没存不能退= =
            confirmDialog = Alert.showUpdateDialog(this, getString(R.string.title_tip),
                    getString(R.string.is_exit_whitout_saved), getString(R.string.ok),
                    getString(R.string.cancel), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Both dialog buttons dismiss and clear confirmDialog before acting,
                            // so a later back press does not find a stale dialog reference.
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                                confirmDialog = null;
                            }

                            finish();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                                confirmDialog = null;
                            }

                        }

                    });
            return true;
        } else {
            // 关闭页面
            finish();
            return true;
        }
    }

    /**
     * Without a SingRecordData extra the screen finishes at once, so every later use of recordData
     * in this class can assume it is set.
     */
    @Override
    public final void initContent(Bundle savedInstanceState) {

        Aquarius.initDefaultSoundSettings();
        setContentView(R.layout.activity_sing_edit);

        // 获取录制参数
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which leaves the save offset equal to
        // recordProgress times ten.
        offsetMs = intent.getIntExtra("offsetMs", 0);
        LogUtils.logPrint(TAG, "mOffsetMs:" + offsetMs);
        recordData = intent.getParcelableExtra("SingRecordData");

        if (recordData == null) {
            finish();
            return;
        }
        isNoMusic = recordData.musicID == 0;

        isVideoMode = (recordData.recordModel & 1) > 0;
        isClipMode = recordData.recordModel == 4;

        if (recordData.musicName.length() > 0) {
            ((TextView) findViewById(R.id.action_title)).setText(recordData.musicName);
        }
        playButton = (ImageView) findViewById(R.id.iv_play);
        timeText = (TextView) findViewById(R.id.tv_time);
        TextView totalTimeText = (TextView) findViewById(R.id.tv_total);
        seekBar = (MarkedSeekBar) findViewById(R.id.mSeekBar);
        findViewById(R.id.btn_resing).setOnClickListener(this);
        findViewById(R.id.btn_over).setOnClickListener(this);

        View helpTextView = findViewById(R.id.tv_help);
        helpTextView.setOnClickListener(new SongFeedBackClickListener(this));

        if (isNoMusic) {
            helpTextView.setVisibility(View.GONE);
        } else {
            helpTextView.setVisibility(View.VISIBLE);
        }

        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingLayout.setPanelSlideListener(new SongEditPanelSlideListener(this));

        lyricView = (LyricView) findViewById(R.id.mLyricView);
        int indicatorColor = Color.parseColor("#4d5f6a");
        lyricView.setColors(indicatorColor, true);

        // A null lyric path is replaced by an empty string so that new File below receives a
        // non-null argument.
        if (recordData.musicLyricPath == null) {
            recordData.musicLyricPath = "";
        }
        // Bit 4 of recordModel loads only the lyric lines between startTime and endTime; every
        // other mode loads the whole file.
        if ((recordData.recordModel & 4) > 0) {
            lyricView.loadLyricRange(recordData.startTime, recordData.endTime,
                    new File(recordData.musicLyricPath));
        } else {
            lyricView.loadLyric(new File(recordData.musicLyricPath), false);
        }

        // 前奏
        float startRate = (float) lyricView.getPreludeSeconds() / (float) recordData.recordDuration;
        if (startRate < 0.5f && !isClipMode) {
            seekBar.setMarketColor(0xC3FF7A7A);
            // The marker list is guarded by locking on the list itself before adding to it.
            synchronized (seekBar.markers) {
                seekBar.markers.add(startRate);
            }
            seekBar.invalidate();
        }

        // The seek bar works in percent, which is the scale updateProgress uses when it converts
        // seconds into progress.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SongEditSeekBarListener(this));
        playButton.setOnClickListener(new SongEditPlayClickListener(this));

        avatarView = (AvatarView) findViewById(R.id.iv_avatar);

        // 动画相关
        closeScoreTipsButton = findViewById(R.id.iv_close_score_tips);
        closeScoreTipsButton.setOnClickListener(new ScoreTipsCollapseListener(this));

        scoreTipsContainer = findViewById(R.id.ll_score_tips);
        scoreMedalView = (ImageView) findViewById(R.id.iv_score_medal);
        scoreTipsLayout = findViewById(R.id.ll_score_tips);
        showScoreTipsButton = findViewById(R.id.btn_show_score_tips);
        showScoreTipsButton.setOnClickListener(new SongEditBackListener(this));
        songNameText = (TextView) findViewById(R.id.tv_songName);
        singerText = (TextView) findViewById(R.id.tv_songSinger);
        winnerTipsText = (TextView) findViewById(R.id.tv_winner_tips);
        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new ShareScoreClickListener(this));

        // The fragment is looked up from the layout, and the code below dereferences it without a
        // null check, so the layout must contain fg_sing_setting.
        settingFragment = (AudioSettingFragment) getSupportFragmentManager().findFragmentById(
                R.id.fg_sing_setting);
        // A null click listener is set on the settings container itself.
        findViewById(R.id.fg_sing_setting).setOnClickListener(null);

        // 人声偏移的回调同时交给通用设置页
        VoiceProgressListener voiceProgressListener = new VoiceProgressListener(this);
        settingFragment.voiceMoveListener = voiceProgressListener;
        AudioSettingCommonFragment commonFragment = settingFragment.commonFragment;
        if (commonFragment != null) {
            commonFragment.voiceMoveListener = voiceProgressListener;
        }

        // HQVideo
        videoPreviewView = (ImageView) findViewById(R.id.iv_video_preview);
        videoView = findViewById(R.id.video_view);
        if (isVideoMode) {
            videoView.setVisibility(View.VISIBLE);
            // The video preview image is expected next to the video file with ".jpg" appended; if
            // it cannot be decoded the preview view is simply hidden.
            Bitmap bitmap = BitmapFactory.decodeFile(recordData.videoSavePath + ".jpg");
            if (bitmap != null) {
                videoPreviewView.setImageBitmap(bitmap);
                videoPreviewView.setVisibility(View.VISIBLE);
            } else {
                videoPreviewView.setVisibility(View.GONE);
            }
        } else {
            videoView.setVisibility(View.GONE);
            videoPreviewView.setVisibility(View.GONE);
        }

        backgroundView = (ImageView) findViewById(R.id.iv_background);
        backgroundBitmap = ImageUtil.loadResourceBitmap(backgroundView, R.drawable.singedit_bg);

        // 设置参数
        ((TextView) findViewById(R.id.tv_score)).setText("" + recordData.recordScore);
        // getScoreMedalLevel only returns 1 to 4, and the default label shares the level 4 branch,
        // so any other value would also show the top medal.
        int level = getScoreMedalLevel(recordData.recordScore);
        int resId = R.drawable.score_medal_lv4;
        switch (level) {
            default:
            case 4:
                resId = R.drawable.score_medal_lv4;
                break;
            case 3:
                resId = R.drawable.score_medal_lv3;
                break;
            case 2:
                resId = R.drawable.score_medal_lv2;
                break;
            case 1:
                resId = R.drawable.score_medal_lv1;
                break;
        }
        scoreMedalView.setImageResource(resId);

        // 时间
        String time = String.format("%02d:%02d",
                recordData.recordDuration / 60, recordData.recordDuration % 60);
        ((TextView) findViewById(R.id.tv_total)).setText(time);

        settingFragment.setMusicHidden(isNoMusic);

        // 用户名、歌名
        UserInfo info = UserInfoManager.getInstance().getMyInfo();
        if (info != null) {
            avatarView.loadAvatar(getRequestManager(), info.head);
            singerText.setText(info.nickname);
        }

        songNameText.setText(recordData.musicName);

        // The percentage is inserted as an HTML font tag and rendered through Html.fromHtml so
        // that it shows in red inside the translated sentence.
        String str = String.format(getResources().getString(R.string.you_are_winner),
                "<font color=\"Red\">75%</font>");
        winnerTipsText.setText(Html.fromHtml(str));

        // A score of -1, or a take without accompaniment, removes the score panel and its button
        // entirely; otherwise the panel is only made INVISIBLE so that it keeps its measured size
        // for the scale animation.
        if (isNoMusic || recordData.recordScore == -1) {// 无伴奏
            scoreTipsLayout.setVisibility(View.GONE);
            showScoreTipsButton.setVisibility(View.GONE);
        } else {
            scoreTipsLayout.setVisibility(View.INVISIBLE);
        }

        // 设置滚词行数
        if (recordData.recordModel == 1) {
            lyricView.configureLines(0, 1);
        }

        saveButton = findViewById(R.id.btn_over);

        // Only the video view needs the layout listener, and releaseData removes it again.
        if (isVideoMode) {
            videoView.addOnLayoutChangeListener(layoutChangeListener);
        }

        // 开始计时，显示得分文字
        if (!isNoMusic && recordData.recordScore >= 0) {
            getContentView().postDelayed(showScoreTipsRunnable, 1000);
        }
        NewUserTracker.trackSongEdit();
        SongDataMgr mgr = SongDataMgr.getInstance();
        // The reply arrives through the registered DataResponseListener and is handled in
        // onSuccess, and releaseData unregisters the listener.
        DataFilter filter = BundleAndFilterFactory.filterFor("user.checkUserDebugStatus");
        responseListener = new DataResponseListener(this);
        mgr.registerListener(responseListener, filter);
        mgr.request(null, "user.checkUserDebugStatus", "cmd", "user.checkUserDebugStatus", "type", "songEdit");

        enableBackCallback();

    }

    /**
     * Keeps the preview image exactly the size of the video view: whenever the video view is laid
     * out at a size different from the preview's current size, the preview's layout params are
     * overwritten and a new layout is requested.
     */
    public final OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                int oldTop, int oldRight, int oldBottom) {
            if (videoPreviewView != null) {
                int width = right - left;
                int height = bottom - top;
                if (width != videoPreviewView.getWidth()
                        || height != videoPreviewView.getHeight()) {
                    ViewGroup.LayoutParams params = videoPreviewView.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    videoPreviewView.requestLayout();
                }
            }
        }
    };

    // 资源销毁前
    @Override
    public final void releaseData() {
        // The listener's callback is cleared as well as unregistered, so a reply still in flight
        // cannot call back into this activity.
        if (responseListener != null) {
            SongDataMgr.getInstance().unregisterListener(responseListener);
            responseListener.callback = null;
            responseListener = null;
        }

        // The image is removed from its view before the bitmap is recycled, so the view never
        // draws a recycled bitmap.
        if (backgroundBitmap != null) {
            backgroundView.setImageBitmap(null);
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        if (videoView != null) {
            videoView.removeOnLayoutChangeListener(layoutChangeListener);
        }

        if (player != null) {
            player.progressListener = null;
            player.playbackListener = null;
            player.stop();
            player = null;
        }

        // Deletes the temporary recordings, so leaving without saving discards the take.
        deleteTempFiles();

    }

    public final Runnable showScoreTipsRunnable = new Runnable() {
        @Override
        public void run() {
            scoreTipsLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The panel is measured only once the window is attached, so the animation is posted here, 700
     * ms later, to start from real sizes.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 播放点击展示小图的动画
        if (!isNoMusic && recordData.recordScore != -1) {
            getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playScoreTipsAnimation(SongEditActivity.this);
                }
            }, 700);
        }
    }

    /**
     * Grows the score panel out of the show-score button by scaling its centre view from 0 to 1
     * while translating it from the button centre back to its own position. For example, a 400 x
     * 300 container (centre 200, 150) and a button centred at 350, 40 start the view at
     * translation 150, -110, while the container fades from 0.2 to full alpha over the same 300
     * ms.
     */
    public static void playScoreTipsAnimation(SongEditActivity activity) {
        // 就用最笨的办法，计算缩放宽度后，加数字
        activity.scoreTipsLayout.setVisibility(View.VISIBLE);

        AnimatorSet set = new AnimatorSet();
        View tipView = activity.scoreTipsContainer.findViewById(R.id.ll_score_tips_center);

        float cw = 0;
        float ch = 0;

        cw = activity.scoreTipsContainer.getMeasuredWidth() / 2.0f;
        ch = activity.scoreTipsContainer.getMeasuredHeight() / 2.0f;

        float sx = 0;
        float sy = 0;

        sx = activity.showScoreTipsButton.getLeft() + activity.showScoreTipsButton.getMeasuredWidth() / 2.f;
        sy = activity.showScoreTipsButton.getTop() + activity.showScoreTipsButton.getMeasuredHeight() / 2.f;

        PropertyValuesHolder holderScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
        PropertyValuesHolder holderScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
        PropertyValuesHolder holderTransX = PropertyValuesHolder
                .ofFloat("translationX", sx - cw, 0);
        PropertyValuesHolder holderTransY = PropertyValuesHolder
                .ofFloat("translationY", sy - ch, 0);

        ObjectAnimator scaleObj = ObjectAnimator.ofPropertyValuesHolder(tipView, holderScaleX, holderScaleY,
                holderTransX, holderTransY);

        ObjectAnimator fadeObj = ObjectAnimator.ofFloat(activity.scoreTipsContainer, "alpha", 0.2f, 1f);

        scaleObj.setDuration(300);
        fadeObj.setDuration(300);
        set.playTogether(scaleObj, fadeObj);
        set.start();
    }

    /**
     * Used for Facebook share results: any error except a user cancel shows a share-failed toast,
     * and results with no intent data are ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            Bundle errorData = NativeProtocol.getErrorDataFromResultIntent(data);
            FacebookException exception = NativeProtocol.getExceptionFromErrorData(errorData);
            if (exception != null && !(exception instanceof FacebookOperationCanceledException)) {
                TipHelper.showStringRes(R.string.share_failed_fb, Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * While non-null and visible, back presses are swallowed, and the MP3 progress callback stops
     * updating once it has been cleared.
     */
    public AlertLoadingDialog loadingDialog = null;

    public AlertDialog confirmDialog = null;

    @Override
    public void onClick(View v) {
        int vID = v.getId();
        if (vID == R.id.btn_resing) {
            onResing(v);
        } else if (vID == R.id.btn_over) {
            onSave(v);
        }
    }

    // 重唱
    public void onResing(View v) {
        if (!isSaved) {
            confirmDialog = Alert.showUpdateDialog(this, getString(R.string.title_tip),
                    getString(R.string.is_resing_whitout_saved), getString(R.string.ok),
                    getString(R.string.cancel),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                                confirmDialog = null;
                            }
                            Intent intent = new Intent(SongEditActivity.this,
                                    SingSongActivity.class);
                            intent.putExtra("SingRecordData", recordData);
                            ActivityManager.startCurrentActivity(intent);
                            finish();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                                confirmDialog = null;
                            }

                        }

                    });
        } else {
            Intent intent = new Intent(SongEditActivity.this, SingSongActivity.class);
            intent.putExtra("SingRecordData", recordData);
            ActivityManager.startCurrentActivity(intent);
            finish();
        }

    }

    public void onSave(final View v) {
        // Synchronizing together with disabling the button keeps a double tap from starting two
        // MP3 builds. The button is re-enabled in the completion callback, or when the voice file
        // cannot be opened.
        synchronized (this) {
            if (v != null) {
                if (!v.isEnabled()) {
                    return;
                }
                v.setEnabled(false);
            }

            GoogleAnalyticsManager.getInstance().trackSaveSong(String.valueOf(recordData.musicID));

            if (player != null) {
                player.progressListener = null;
                player.playbackListener = null;
                player.stop();
            }
            // The dialog is shown at 1% before any encoding starts, and the progress listener in
            // buildMp3 writes into the same progressText later.
            loadingDialog = Alert.showLoadingIconDialog(this,
                    getString(R.string.building_mp3), null);
            TextView progressText = loadingDialog.progressText;
            if (progressText != null) {
                progressText.setText("1%");
            }
            // recordProgress times ten minus offsetMs: a progress of 25 with an offsetMs of 100
            // gives an offset of 150.
            int offset = (recordProgress * 1000 / 100 - offsetMs);
            buildMp3(offset, recordData.musicSavePath, recordData.recordSavePath);
            // Runs right after buildMp3 returns, while the encode thread may still be running, and
            // returns the screen to 00:00 with playback stopped.
            resetPlayback();

        }
    }

    // 获取得分得牌的类型
    private int getScoreMedalLevel(int score) {
        int medalType = 0;

        int scorePerLine = 0;
        int lineTotal = lyricView.getLyricSize();

        if (lineTotal != 0) {
            scorePerLine = (score / lineTotal);
        }

        if (scorePerLine < 55) {
            medalType = 1;
        } else if (scorePerLine < 75) {
            medalType = 2;
        } else if (scorePerLine < 90) {
            medalType = 3;
        } else {
            medalType = 4;
        }

        return medalType;
    }

    /**
     * Stops and drops the player, detaching its listeners first, then returns the time text, seek
     * bar and lyrics to the start; the final call takes the positionMs <= 0 branch of
     * updateProgress.
     */
    public final void resetPlayback() {
        if (player != null) {
            player.progressListener = null;
            player.playbackListener = null;
            player.stop();
            player = null;
        }
        timeText.setText("00:00");
        seekBar.setProgress(0);
        playButton.setImageResource(R.drawable.singedit_play_ic);

        // 重置播放
        updateProgress(0, true, true, true);
    }

    /**
     * Any exception thrown by super.onStart is swallowed, so the settings setup below still runs.
     */
    @Override
    public final void onStart() {
        try {
            super.onStart();
        } catch (Exception exception) {
            // ignore
        }

        AudioSettingCommonFragment commonFragment = settingFragment.commonFragment;
        if (commonFragment != null) {
            commonFragment.voiceMoveVisible = true;
            View voiceMoveLayout = commonFragment.voiceMoveLayout;
            if (voiceMoveLayout != null) {
                voiceMoveLayout.setVisibility(View.VISIBLE);
            }
        }

        // The settings fragment's moveButton is shown only in video mode; moveButton is
        // dereferenced without a null check.
        settingFragment.moveButton.setVisibility(isVideoMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps a playback position to the time text, seek bar and lyric line, and each of the three
     * can be switched off by its flag. Positions of zero or less reset everything to the start but
     * leave lastPositionMs and lastSecond untouched.
     */
    public final void updateProgress(int positionMs, boolean needUpdateText, boolean needUpdateUI,
            boolean needUpdateLyric) {
        if (positionMs <= 0) {
            String text = String.format("%02d:%02d", 0, 0);
            if (needUpdateText) {
                timeText.setText(text);
            }
            if (needUpdateUI) {
                seekBar.setProgress(0);
            }
            if (needUpdateLyric) {
                // Lyrics are addressed in song time, so the recording's startTime is the base; a
                // clip starting at 30000 shows the line at 30 s for position 0.
                lyricView.updateCurrentLine(recordData.startTime);
            }
            return;
        }

        // A repeated position returns immediately, so neither the text nor the lyric line is
        // refreshed twice for the same value.
        if (positionMs == lastPositionMs) {
            return;
        } else {
            lastPositionMs = positionMs;
        }

        // Text and seek bar change only when the whole second changes: 65432 ms is second 65,
        // shown as "01:05", and with a 130 s recording the bar moves to 65 * 100 / 130 = 50.
        int second = positionMs / 1000;
        if (second != lastSecond) {
            lastSecond = second;

            String text = String.format("%02d:%02d", second / 60, second % 60);
            if (needUpdateText) {
                timeText.setText(text);
            }
            int progress = second * 100 / recordData.recordDuration;

            if (needUpdateUI) {
                seekBar.setProgress(progress);
            }
        }

        // The lyric line is updated on every new millisecond position, not only when the second
        // changes.
        if (needUpdateLyric) {
            lyricView.updateCurrentLine(recordData.startTime + positionMs);
        }
    }

    /**
     * Sets up an MP3Builder from recordData and the given files, creates its MixThread only while
     * enabled is still true, and starts it with listeners that report progress to the loading
     * dialog and finish the save. The offset is stored both in milliseconds and, through
     * millisToBytes at the record sample rate with a channel count of 1, as a byte count.
     */
    public final void buildMp3(int offset, String musicFile, String voiceFile) {
        long startTime = System.currentTimeMillis();
        MP3Builder builder = new MP3Builder();
        boolean isVideo = isVideoMode;
        LogUtils.logPrint("MP3Builder",
                "Mp3Builder : \nVoiceUri : " + voiceFile + "\nMusicUri : " + musicFile
                        + "  IsMv : " + isVideo
                        + " \nFinal : " + recordData.finalMp3Path
                        + "  SaveVideoPath : " + recordData.videoSavePath
                );
        builder.enabled = true;
        builder.sampleRate = recordData.recordSampleRate;
        builder.outputPath = recordData.finalMp3Path;
        builder.finalOutputPath = recordData.videoSavePath;
        builder.renameOutput = isVideo;
        builder.recordData = recordData;
        // A missing voice file leaves hasVoice true but with no input. Only an open failure turns
        // hasVoice off, and then no encode thread is created, so the loading dialog is closed and
        // the save button enabled again.
        if (voiceFile != null) {
            try {
                if (voiceFile.length() > 0) {
                    builder.voiceStream = new FileInputStream(voiceFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                builder.enabled = false;
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                    loadingDialog = null;
                }
                saveButton.setEnabled(true);
            }
        }
        // If the accompaniment file cannot be opened, the error is only logged and the build
        // continues without accompaniment input.
        try {
            if (musicFile != null && musicFile.length() > 0) {
                builder.accompanimentStream = new FileInputStream(musicFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The previous output at outputPath is deleted before the encode thread is created.
        FileUtils.deleteFile(builder.outputPath);
        if (builder.enabled) {
            builder.mixThread = builder.new MixThread();
            builder.mixThread.completionListener = new Mp3CompletionListener(builder);
        }
        // running is cleared here and set again just before start below, so the thread is started
        // at most once per build.
        builder.running = false;
        builder.debugMode = isSongEditEnabled;
        builder.saveRawM4a = true;
        builder.offset = offset;
        builder.lastMoveByte = (int) AudioHelper.millisToBytes(builder.sampleRate, 1, offset);
        LogUtils.logPrint("MP3Builder", "mVoiceMoveOffsetMS=" + builder.offset
                + ", mVoiceMoveOffsetByte=" + builder.lastMoveByte);

        // percent is 100 * current / total: 3 of 12 gives " 25%".
        OnProgressListener<Long, Long> progressListener = new OnProgressListener<Long, Long>() {
            @Override
            public void onProgress(Number current, Number total) {

                if (loadingDialog == null) {
                    return;
                }

                int percent = (int) ((100 * current.longValue()) / total.longValue());
                String numberText = String.format(" %d", percent, 100) + "%";
                TextView progressText = loadingDialog.progressText;
                if (progressText != null) {
                    progressText.setText(numberText);
                }
            }
        };

        OnCompletionListener<Long> completionListener = new OnCompletionListener<Long>() {
            @Override
            public void onCompletion(Number result) {

                // The dialog is closed first, so the back key is handled normally again once the
                // encode has finished.
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                    loadingDialog = null;
                }

                // The current reverb, voice volume, music pitch and music volume are copied into
                // recordData at save time and then stored in the database row.
                recordData.reverbType = Reverber.getCurrentSettingInfo().getPresetType();
                recordData.recordVolume = Configure.getInstance().getRecordVoiceVolume();
                recordData.musicPitch = Configure.getInstance().getRecordMusicTone();
                recordData.musicVolume = Configure.getInstance().getRecordMusicVolume();

                // OTHER 录歌成功
                GoogleAnalyticsManager.getInstance().trackVoiceOffset(
                        String.valueOf(recordProgress));
                GoogleAnalyticsManager.getInstance().trackMusicPitch(
                        String.valueOf(recordData.musicPitch));

                int songID = recordData.musicID;
                // Video recordings keep the video file and others the final MP3; either way the
                // chosen file is copied into the local directory under the same file name.
                String origin ;
                if ((recordData.recordModel & 1) != 0) {
                    origin = recordData.videoSavePath;
                } else {
                    origin = recordData.finalMp3Path;
                }
                String savePath = AppCacheDir.getLocalDir(FileUtils.getFileName(origin));
                FileUtils.copyFile(origin, savePath);

                LogUtils.logDebug(TAG, "savePath:" + savePath);
                // The raw file sits beside the output: the last four characters of the path are
                // replaced by "_raw.m4a", so "/x/song.m4a" becomes "/x/song_raw.m4a". It is copied
                // into the local directory and then deleted from its original place.
                String rawPath = origin.substring(0, origin.length() - ".M4A".length()) + "_raw.m4a";
                FileUtils.copyFile(rawPath, AppCacheDir.getLocalDir(FileUtils.getFileName(rawPath)));
                FileUtils.deleteFile(rawPath);

                LocalSongInfo localsongInfo = new LocalSongInfo();
                localsongInfo.recordId = songID;
                localsongInfo.path = savePath;
                SongInfo songInfo = DbHelper.instance.getSongById(songID);
                if (songInfo != null) {
                    localsongInfo.name = songInfo.name;
                    localsongInfo.artist = songInfo.artist;
                    localsongInfo.icon = songInfo.icon;
                } else {
                    localsongInfo.name = getString(R.string.cantata_mode_record);
                    if (UserInfoManager.getInstance().getMyInfo() != null) {
                        localsongInfo.artist = UserInfoManager.getInstance().getMyInfo().nickname;
                    }
                }
                long time = System.currentTimeMillis();
                Date recordDate = new Date();
                recordDate.setTime(time);
                localsongInfo.recordDate = recordDate;

                localsongInfo.duration = recordData.recordDuration;
                localsongInfo.recordScore = recordData.recordScore;
                localsongInfo.headsetOn = recordData.headsetOn;
                localsongInfo.reverbType = recordData.reverbType;
                localsongInfo.recordVolume = recordData.recordVolume;
                localsongInfo.musicVolume = recordData.musicVolume;
                localsongInfo.musicPitch = recordData.musicPitch;
                localsongInfo.recordModel = recordData.recordModel;
                localsongInfo.lyricCutPath = recordData.lyricCutPath;
                localsongInfo.createLyric = recordData.isCreateChorus;
                localsongInfo.startTime = recordData.startTime;
                localsongInfo.endTime = recordData.endTime;
                // Saved rows are written with uid 0.
                localsongInfo.uid = 0;
                if (lyricView != null) {
                    localsongInfo.preludeSecond = lyricView.getPreludeSeconds();
                }

                // The insert runs before deleteTempFiles, which removes the output files that were
                // copied above, so only the copies in the local directory remain.
                LocalSongTable.insert(localsongInfo.toContentValues());

                isSaved = true;
                deleteTempFiles();
                saveButton.setEnabled(true);

                IntentHelper.startLocalSongActivity(false);
                finish();
            }
        };

        // Only the listeners installed here are used for the thread: the Mp3CompletionListener
        // assigned when the thread was created is replaced. When the voice file could not be
        // opened there is no thread and nothing starts.
        if (!builder.running) {
            builder.running = true;
            MP3Builder.MixThread encodeThread = builder.mixThread;
            if (encodeThread != null) {
                encodeThread.progressListener = progressListener;
            }
            if (encodeThread != null) {
                encodeThread.completionListener = completionListener;
            }
            if (encodeThread != null) {
                encodeThread.start();
            }
        }

    }

    /**
     * recordModel 0 deletes the final MP3 and every other mode deletes the video and its ".jpg"
     * preview. The voice recording at recordSavePath is always removed.
     */
    public final void deleteTempFiles() {

        if (recordData != null) {
            FileUtils.deleteFile(recordData.recordSavePath);
            if (recordData.recordModel == 0) {
                FileUtils.deleteFile(recordData.finalMp3Path);
            } else {
                FileUtils.deleteFile(recordData.videoSavePath);
                FileUtils.deleteFile(recordData.videoSavePath + ".jpg");
            }

        }
    }

    // 人声偏移
    public final void moveVoice(int tuneOffsetTime) {
        if (player != null) {
            int tuneOffsetBytes = (int) AudioHelper.millisToBytes(player.sampleRate, 1, tuneOffsetTime);
            player.pendingMoveBytes += tuneOffsetBytes;
            LogUtils.logPrint("PCMPlayer", "moveVoice "+tuneOffsetTime+"ms, " +
                    "mVoiceMoveByte=" + tuneOffsetBytes + ", total=" + player.bytePosition);
        }
    }

    /**
     * Only a successful reply whose uid belongs to the current user changes isSongEditEnabled, and
     * a missing "songEdit" field sets it to false.
     */
    @Override
    public final void onSuccess(String key, Object data, HashMap<String, String> values) {
        if (TextUtils.equals(key, "user.checkUserDebugStatus")) {
            Response res = Response.of(data);
            if (res.isSuccess()) {
                JSONObject jsonObject = res.getData();
                int uid = jsonObject.optInt("uid", 0);
                if (UserInfoManager.getInstance().isMyUid(uid)) {
                    isSongEditEnabled = jsonObject.optBoolean("songEdit", false);
                }
            }
        }
    }

    /**
     * A failed debug-status request leaves isSongEditEnabled at false.
     */
    @Override
    public final void onFailure(String key, ResponseError err, HashMap<String, String> values) {

    }

}
