/*
 * Plays a single song and shows its details, timed comment barrage, event voting and rating
 * widgets, gift animations and a small native ad. initContent wires the views, registers for
 * EventBus and for two data-manager commands, then asks handleIntent whether the song is already
 * known. When it is not, setup pauses until a ClientEvent of type 1049 delivers the song and runs
 * bindSongInfo. bindSongInfo and onNewIntent share the currentSong, playController, infoController
 * and initialized fields: controllers are created once and rebound only while initialized is
 * false. barrageRunnable polls the handler about once a second, and releaseData detaches every
 * listener and controller this screen registered.
 */
package com.obtalin.activity;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.alravex.admob.NativeAdManager;
import app.alravex.dplayer.DPlayer;

import barrage.BarrageAnimatorListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.appbar.AppBarLayout;
import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.taldalio.dplayer.DMusicServiceConnection;
import com.taldalio.dplayer.DPlaybackStateExt;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.obtalin.AppApplication;
import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.AlraVexApi;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.AvatarPlusView;
import com.obtalin.component.BarrageView;
import com.obtalin.component.FullAspectRatioFrameLayout;
import com.obtalin.controller.LoginController;
import com.obtalin.controller.PhotoSwitcher;
import com.obtalin.controller.PlayMusicController;
import com.obtalin.controller.ReportClickListener;
import com.obtalin.controller.SimpleInputController;
import com.obtalin.controller.WorkInfoController;
import com.obtalin.controller.WorkInfoDismissClickListener;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.dialog.LocalSongDownloadDialog;
import com.obtalin.dialog.MoreInfoDialog;
import com.obtalin.dialog.PlayingSongListDialog;
import com.obtalin.dialog.RatingDialog;
import com.obtalin.event.ClientEvent;
import com.obtalin.event.EventData;
import com.obtalin.event.ShowEvent;
import com.obtalin.fragments.SongShareDialogFragment;
import com.obtalin.im.controller.EmojiController;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.GoogleAnalyticsManager;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.CommentInfo;
import com.obtalin.model.SongSummary;
import com.obtalin.model.UserInfo;
import com.obtalin.model.gson.EventDataInfo;
import com.obtalin.model.gson.GiftInfo;
import com.obtalin.model.gson.GiftPeopleDataInfo;
import com.obtalin.model.gson.GiftPeopleInfo;
import com.obtalin.task.LocalSongDownloadTask;
import com.obtalin.url.URLParam;
import com.obtalin.util.Alert;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.RedWalletView;
import com.obtalin.util.ResUtils;
import com.obtalin.util.SingletonListenerHelper;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.StrCacheManager;
import com.obtalin.util.StrokeTextView;
import com.obtalin.util.TipHelper;
import com.obtalin.util.UiUtils;
import com.obtalin.util.Util;
import com.task.HttpJsonTask;
import com.task.Task;
import com.task.TaskManager;
import com.utils.GsonTools;
import com.utils.JSONUtil;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.ObservableSingleSingle;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Acts as the click listener for its own views, follows app bar scrolling, receives data-manager
 * responses, handles clicks from the more-options dialog, and receives native ads.
 */
public class WorkActivity extends BaseActivity implements View.OnClickListener,
		AppBarLayout.OnOffsetChangedListener, SongDataMgr.DataListener, MoreInfoDialog.OnMoreClickListener,
		NativeAdManager.Listener {
	public static final int DEFAULT_POSITION = 0;
	public View commLayout;
	public View voteBox;
	public View newYearVoteBox;

	/**
	 * Starts as an empty object so showJudgeCount and the vote clicks can read it before the first
	 * event.checkInEvent response arrives; onSuccess replaces it entirely with each response.
	 */
	public EventDataInfo eventInfo = new EventDataInfo();
	public Animation slideInAnim;
	public Animation slideOutAnim;
	public Animation hintShowAnim;
	public Animation hintHideAnim;
	public Animation shakeAnim;
	public LinearLayout goCommentLayout;
	public TextView judgeNumText;
	public LinearLayout giftAnimLayout;

	public AppBarLayout appBarLayout;
	public View topLayout;
	public View titleLayout;
	public View playerLayout;
	public TextView titleText;

	public PlayMusicController playController;
	public SeekBar progressBar;

	public ImageView pauseButton;
	public View playStateLayout;
	public Handler handler;
	public WorkInfoController infoController;
	public BarrageView barrageView;
	/**
	 * Set by onOffsetChanged and read by the per-frame interpolators in showPlayState and
	 * hidePlayState, so a collapsed title keeps full alpha while the play controls slide.
	 */
	public volatile boolean titleCollapsed;

	public SongSummary currentSong;

	public AlertLoadingDialog loadingDialog;

	/**
	 * Comes from the "commentId" intent extra and is used once the song arrives in the 1049
	 * handler, which then resets it to 0.
	 */
	public long pendingCommentId;
	public FullAspectRatioFrameLayout videoFrame;

	/**
	 * Cleared before a new song is bound so bindSongInfo and onNewIntent rebind existing
	 * controllers to currentSong; once true, later bindSongInfo calls leave the controllers alone.
	 */
	public boolean initialized;
	/**
	 * Makes showPlayState ignore calls while a slide is running; hidePlayState sets it but does
	 * not check it, so a hide can cut into a running show.
	 */
	public volatile boolean animating;
	/**
	 * Title alpha captured when the app bar collapses, restored when it expands again.
	 */
	public float savedTitleAlpha;
	/**
	 * True only when onStop itself paused playback, so onRestart resumes just those sessions and
	 * not songs the user paused.
	 */
	private boolean pausedOnStop;
	public SongDataMgr dataManager;
	public AvatarPlusView avatarView;

	/**
	 * Shakes the new-year vote box while it is visible and always queues message 0 again 5 s
	 * later, so the shake repeats until the hint animation listener calls removeMessages(0).
	 */
	public final Handler hideHintHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (newYearVoteBox.getVisibility() == View.VISIBLE) {
				newYearVoteBox.startAnimation(shakeAnim);
			}
			hideHintHandler.sendEmptyMessageDelayed(0, 5000);
			return true;
		}
	});

	/**
	 * Removes any dialog already under the "LocalSongDownloadDialog" tag first, so at most one
	 * copy exists, then shows a fresh one for the task's song. The dialog is shown only when the
	 * task under id 4097 is a LocalSongDownloadTask whose state is 2, or whose state is 1 with an
	 * HTTP 200 result.
	 */
	public final void checkSongDownloadTask() {
		// 检查任务是否有之前的下载未完成
		FragmentManager fragmentManager = getSupportFragmentManager();
		LocalSongDownloadDialog dialog = (LocalSongDownloadDialog) fragmentManager
				.findFragmentByTag("LocalSongDownloadDialog");

		if (dialog != null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(dialog).commitAllowingStateLoss();
		}

		TaskManager tm = TaskManager.getInstance();
		Task task;
		// The TaskManager instance is the lock held while reading its tasks map.
		synchronized (tm) {
			task = tm.tasks.get(4097);
		}
		if (task instanceof LocalSongDownloadTask) {
			LocalSongDownloadTask downloadTask = (LocalSongDownloadTask) task;
			if (downloadTask.state == 2 || (
					downloadTask.state == 1 && downloadTask.result == HttpURLConnection.HTTP_OK)) {
				SongSummary song = downloadTask.songSummary;
				dialog = new LocalSongDownloadDialog();
				Bundle args = new Bundle();
				args.putParcelable("SONG", song);
				dialog.setArguments(args);
				dialog.show(fragmentManager, "LocalSongDownloadDialog");
			}
		}
	}

	/**
	 * Wraps hidePlayState so it can be posted on handler; showPlayState removes any pending copy
	 * so controls that were just shown are not hidden early.
	 */
	public final Runnable hidePlayStateRunnable = new Runnable() {
		@Override
		public void run() {
			hidePlayState();
		}
	};

	/**
	 * Makes the controls visible, cancels a pending hide, restores the seek thumb that
	 * hidePlayState hid, then slides the layout in from the bottom.
	 */
	public final void showPlayState() {
		if (animating) {
			return;
		}
		animating = true;
		playStateLayout.setVisibility(View.VISIBLE);
		handler.removeCallbacks(hidePlayStateRunnable);
		progressBar.getThumb().setAlpha(255);
		Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
		// The interpolator runs once per frame with the elapsed fraction, so it doubles as a fade:
		// the title alpha follows the same fraction, e.g. input 0.5 gives (int)127.5 = 127 and
		// alpha 127/255 ≈ 0.5.
		slideUpAnimation.setInterpolator(new AccelerateDecelerateInterpolator() {
			@Override
			public float getInterpolation(float input) {
				if (!titleCollapsed) {
					int alpha = (int) (255 * input);
					// Keeps the alpha within 0..255 if the input fraction ever exceeds 1.
					if (alpha > 255) {
						alpha = 255;
					}
					titleLayout.setAlpha(alpha / 255f);
				}
				return super.getInterpolation(input);
			}
		});
		slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Empty
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Cleared only at the end so a second tap during the slide cannot restart it.
				animating = false;
				playStateLayout.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Empty
			}
		});
		playStateLayout.startAnimation(slideUpAnimation);
	}

	/**
	 * Does nothing when the controls are already hidden. setFillAfter keeps the slid-out position
	 * until onAnimationEnd makes the layout invisible and clears the animation.
	 */
	public final void hidePlayState() {
		if (playStateLayout.getVisibility() != View.VISIBLE) {
			return;
		}
		animating = true;
		Animation slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
		slideDownAnimation.setInterpolator(new AccelerateDecelerateInterpolator() {
			@Override
			public float getInterpolation(float input) {
				if (!titleCollapsed) {
					// Mirror of the show fade: input 0.25 gives (int)(255 × 0.75) = 191, so the
					// title fades out as the controls leave.
					int alpha = (int) (255 * (1 - input));
					if (alpha > 255) {
						alpha = 255;
					}
					titleLayout.setAlpha(alpha / 255f);
				}
				return super.getInterpolation(input);
			}
		});
		slideDownAnimation.setFillAfter(true);
		slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Empty
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE rather than GONE keeps the layout's space, and the zero thumb alpha
				// stops the seek thumb showing while the controls are hidden.
				playStateLayout.setVisibility(View.INVISIBLE);
				progressBar.getThumb().setAlpha(0);
				animating = false;
				playStateLayout.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Empty
			}
		});
		playStateLayout.startAnimation(slideDownAnimation);
	}

	@Override
	public final boolean handleBackPressed() {
		WorkInfoController c = infoController;
		if (c != null) {
			SimpleInputController inputController = c.inputController;
			if (inputController != null) {
				EmojiController emojiController = inputController.emojiController;
				if (emojiController != null) {
					if (emojiController.keyboardOpen) {
						emojiController.hideKeyboard();
					}
					if (emojiController.emojiPanel.getVisibility() == View.VISIBLE) {
						emojiController.hideEmojiPanel();
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public final void initContent(Bundle savedInstanceState) {
		// Finish any other WorkActivity instances
		ActivityManager.getInstance();
		LogUtils.debug("ActivityManager", "popAllWithout");
		// Removes every other WorkActivity from the shared list through the iterator itself, so
		// the list is not changed under the loop, and finishes it, leaving this instance as the
		// only one.
		AbstractCollection activities = ActivityManager.activities;
		if (!activities.isEmpty()) {
			Iterator iterator = activities.iterator();
			while (iterator.hasNext()) {
				Activity activity = (Activity) iterator.next();
				if (activity instanceof WorkActivity && activity != this) {
					iterator.remove();
					activity.finish();
				}
			}
		}
		NewUserTracker.record();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_work_opt);
		initialized = false;
		dataManager = SongDataMgr.getInstance();
		appBarLayout = findViewById(R.id.work_top_app_bar_layout);
		playerLayout = findViewById(R.id.player_layout);
		barrageView = findViewById(R.id.pop_view);

		titleText = findViewById(R.id.work_title_tv);
		topLayout = findViewById(R.id.work_top_layout);
		titleLayout = findViewById(R.id.work_title_layout);

		Drawable actionbarBg = new ColorDrawable(getResources().getColor(R.color.actionbar_bg));

		titleLayout.setBackground(actionbarBg);

		pauseButton = findViewById(R.id.pause);
		playStateLayout = findViewById(R.id.play_state_layout);
		progressBar = findViewById(R.id.mediacontroller_progress);
		videoFrame = findViewById(R.id.video_frame);
		// Square until a 1052 event supplies the video's real aspect ratio.
		videoFrame.setAspectRatio(1f);

		View playerTouchLayout = findViewById(R.id.player_touch_layout);
		playerTouchLayout.setOnClickListener(this);
		findViewById(R.id.work_play_more).setOnClickListener(this);
		findViewById(R.id.iv_vote).setOnClickListener(this);
		findViewById(R.id.tv_vote).setOnClickListener(this);
		findViewById(R.id.iv_close_box_vote).setOnClickListener(this);
		findViewById(R.id.btn_vote).setOnClickListener(this);
		goCommentLayout = findViewById(R.id.ll_go_comment);
		goCommentLayout.setVisibility(View.GONE);
		goCommentLayout.setOnClickListener(this);
		judgeNumText = findViewById(R.id.tv_judg_num);
		appBarLayout.addOnOffsetChangedListener(this);
		commLayout = findViewById(R.id.work_info_comm_layout2);
		voteBox = findViewById(R.id.box_vote);
		newYearVoteBox = findViewById(R.id.box_new_year_vote);
		slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
		slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
		// Shared by both hint animations, and it toggles rather than looking at which animation
		// ended: a visible box becomes GONE and a hidden one VISIBLE. Each start cancels queued
		// shakes, and the 5 s shake cycle restarts only when the box ends up visible.
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				hideHintHandler.removeMessages(0);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (newYearVoteBox.getVisibility() == View.VISIBLE) {
					newYearVoteBox.setVisibility(View.GONE);
				} else {
					newYearVoteBox.setVisibility(View.VISIBLE);
				}
				if (newYearVoteBox.getVisibility() == View.VISIBLE) {
					hideHintHandler.sendEmptyMessageDelayed(0, 5000);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		};
		hintShowAnim = AnimationUtils.loadAnimation(this, R.anim.seekbar_hint_popup_show);
		hintHideAnim = AnimationUtils.loadAnimation(this, R.anim.seekbar_hint_popup_hide);
		hintShowAnim.setAnimationListener(listener);
		hintHideAnim.setAnimationListener(listener);
		shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
		CheckBox barrageSwitch = findViewById(R.id.word_barrage_switch);
		barrageSwitch.setOnClickListener(this);
		// Initial checked state comes from the "barrage_switch" preference, defaulting to true
		// when it has never been saved.
		barrageSwitch.setChecked(Configure.getInstance().prefs.getBoolean("barrage_switch", true));
		pauseButton.setOnClickListener(this);
		findViewById(R.id.player_work_back).setOnClickListener(this);
		findViewById(R.id.work_play_share_song).setOnClickListener(this);

		avatarView = findViewById(R.id.player_avatarview);
		TextView tvScore = findViewById(R.id.tv_score);
		TextView tvCanVote = findViewById(R.id.tv_can_vote);
		TextView tvRange = findViewById(R.id.tv_range);
		TextView tvVote = findViewById(R.id.tv_vote);
		Button btnVote = findViewById(R.id.btn_vote);
		handler = new Handler();
		// Starts the barrage poll; barrageRunnable keeps reposting itself until releaseData
		// removes it.
		handler.post(barrageRunnable);
		EventBus.getDefault().register(this);
		// The filter limits this activity's onSuccess callbacks to the two listed commands.
		DataFilter df = new DataFilter("event.checkInEvent");
		df.addAction("event.voteForSong");
		dataManager.registerListener(this, df);
		// Builds the Single chain by hand: the fetch is subscribed on the IO scheduler and its
		// result delivered on the main thread to SongInfoObserver.
		ObservableSingleSingle single = AlraVexApi.fetch("song_info");
		Scheduler ioScheduler = Schedulers.io();
		ObjectHelper.requireNonNull(ioScheduler, "scheduler is null");
		SingleSubscribeOn subscribeOn = new SingleSubscribeOn<>(single, ioScheduler);
		new SingleObserveOn<>(subscribeOn, AndroidSchedulers.mainThread()).subscribe(new SongInfoObserver(this));
		// True means the song is still being fetched or the activity is finishing, so binding is
		// skipped here; the 1049 event handler completes it later.
		boolean loading = handleIntent(getIntent());// 处理Intent

		requestCheckInEvent();// 请求活动信息
		applyActionBarInsets();
		applyContentInsets();
		giftAnimLayout = findViewById(R.id.rl_anim);
		giftAnimLayout.setVisibility(View.GONE);
		if (loading) {
			return;
		}
		bindSongInfo();
		// Posted after each successful bind, here and in the 1049 handler.
		EventBus.getDefault().post(new EventData(2097));
		checkSongDownloadTask();
	}

	@Override
	public final void applyContentInsets() {
		View bottomLayout = findViewById(R.id.work_bottom_layout);
		if (bottomLayout != null) {
			UiUtils.applyBottomInsets(bottomLayout);
		}
	}

	@Override
	public final void applyActionBarInsets() {
		if (topLayout != null) {
			final int initialTopPadding = topLayout.getMinimumHeight();
			ViewCompat.setOnApplyWindowInsetsListener(titleLayout,
					new WindowInsetsApplier(this, initialTopPadding, 1));
		}
	}

	@Override
	public final void releaseData() {
		HashMap cache = NativeAdManager.getInstance().cache;
		// Removes this activity from the listener list of every cached ad entry so loads that
		// finish after the screen closes do not reach it.
		for (Map.Entry entry : (Set<Map.Entry>) cache.entrySet()) {
			NativeAdManager.AdCacheEntry cur = (NativeAdManager.AdCacheEntry) cache.get(entry.getKey());
			if (cur != null && cur.listeners != null) {
				cur.listeners.remove(this);
			}
		}

		barrageView.removeAllViews();
		barrageView.stopped = true;
		barrageView.release();
		if (handler != null) {
			handler.removeCallbacks(barrageRunnable);
		}
		if (playController != null) {
			playController.release();
		}
		if (infoController != null) {
			PhotoSwitcher switcher = infoController.photoSwitcher;
			switcher.handler.removeMessages(123);
			switcher.photoUrls.clear();
			SimpleInputController inputController = infoController.inputController;
			// The input controller was registered as an insets listener of this activity; it is
			// removed before its edit text is dropped.
			CopyOnWriteArrayList inputListeners = insetsListeners;
			if (inputListeners != null) {
				inputListeners.remove(inputController);
			}
			inputController.inputEditText.removeTextChangedListener(inputController);
			inputController.emojiController.release();
			inputController.emojiController = null;
			inputController.inputEditText = null;
			LogUtils.info("WorkInfoController", "Wc gc()");
			infoController.songDataMgr.unregisterListener(infoController);
			infoController.userInfoManager.removeListener(infoController);
			infoController.activity = null;
			infoController.released = true;
			infoController.handler.removeCallbacks(infoController.judgeSwitchRunnable);
		}
		infoController = null;
		EventBus.getDefault().unregister(this);
		dataManager.unregisterListener(this);

		if (titleLayout != null) {
			titleLayout.getBackground().setAlpha(255);
		}
		// Clears the shared response listener's callback so a late response has no callback to
		// run.
		DataResponseListener responseListener = SingletonListenerHelper.listener;
		if (responseListener != null) {
			responseListener.callback = null;
			SingletonListenerHelper.listener = null;
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (infoController != null) {
			if (requestCode == 140) {// 修改完歌曲信息
				if (data == null) {
					return;
				}
				SongSummary songSummary = data.getParcelableExtra("songInfo");
				if (songSummary == null) {
					return;
				}
				infoController.descView.setText(songSummary.desc);
				((TextView) infoController.activity.findViewById(R.id.work_title_tv)).setText(songSummary.songName);
				infoController.song = songSummary;
			}
		}
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		showPlayState();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.word_barrage_switch) {
			// Toggles from the barrage view's own flag rather than the checkbox state, so the two
			// stay in step only while every toggle goes through this click.
			barrageView.setIsBarrageOn(!barrageView.barrageOn);
		} else if (id == R.id.tips_action_tv || id == R.id.player_work_back) {
			finish();
		} else if (id == R.id.pause) {
			if (playController != null) {
				DPlayer player = playController.player;
				// Pause or play depends on the controller's last playback state; when the
				// connection returns no transport controls the click does nothing.
				if (DPlaybackStateExt.isPlaying(playController.playbackState)) {
					MediaControllerCompat.TransportControls controls = player.connection.getTransportControls();
					if (controls != null) {
						controls.pause();
					}
				} else {
					MediaControllerCompat.TransportControls controls = player.connection.getTransportControls();
					if (controls != null) {
						controls.play();
					}
				}
			}
		} else if (id == R.id.player_touch_layout) {
			if (playStateLayout.getVisibility() == View.VISIBLE) {
				hidePlayState();
			} else {
				showPlayState();
			}
		} else if (id == R.id.iv_vote) {
			// Opens the vote box and plays the hint hide animation, whose shared listener then
			// flips the hint box visibility.
			voteBox.setVisibility(View.VISIBLE);
			voteBox.startAnimation(slideInAnim);
			newYearVoteBox.startAnimation(hintHideAnim);
		} else if (id == R.id.tv_vote) {
			// With votes left, the vote box opens as in the branch above; otherwise the event page
			// opens in a web view with the token, encoded device key and OS release filled into
			// its query.
			if (eventInfo.myVotes > 0) {
				voteBox.setVisibility(View.VISIBLE);
				voteBox.startAnimation(slideInAnim);
				newYearVoteBox.startAnimation(hintHideAnim);
			} else {
				IntentHelper.openWebView("", String.format(Locale.getDefault(),
						"https://songapp.example/app/events/newYear2016/?token=%s&uuid=%s&os=%s&ver=%d&issue=5&page=main&share_url=https://songapp.example/app/events/newYear2016/share.php",
						AppData.instance.tokenInfo.token, AppApplication.buildEncodedDeviceKey(),
						"android_" + Build.VERSION.RELEASE,
						1800696));
			}
		} else if (id == R.id.iv_close_box_vote) {
			// The box is set GONE right after its slide-out starts, and the hint show animation
			// brings the hint box back through the shared listener.
			newYearVoteBox.startAnimation(hintShowAnim);
			voteBox.startAnimation(slideOutAnim);
			voteBox.setVisibility(View.GONE);
		} else if (id == R.id.btn_vote) {
			// The response is routed to onSuccess by the "event.voteForSong" action added to the
			// filter in initContent.
			if (currentSong != null) {
				dataManager.sendRequest(null, "event.voteForSong", "cmd", "event.voteForSong", "songId",
						String.valueOf(currentSong.songId));
			}
		} else if (id == R.id.ll_go_comment) {
			// Picks the rating dialog mode: 3 when judgeNum is 0, otherwise 2 when myStar is 0,
			// otherwise 1; e.g. judgeNum 4 and myStar 0 give 2.
			if (eventInfo != null) {
				int showType;
				if (eventInfo.judgeNum == 0) {
					showType = 3;
				} else if (eventInfo.myStar == 0) {
					showType = 2;
				} else {
					showType = 1;
				}
				long songId = currentSong.songId;
				RatingDialog ratingDialog = new RatingDialog();
				Bundle args = new Bundle();
				args.putInt("show_type", showType);
				args.putLong("songId", songId);
				args.putParcelable("data", eventInfo);
				ratingDialog.setArguments(args);
				ratingDialog.show(getSupportFragmentManager(), null);
				goCommentLayout.setVisibility(View.GONE);
			}
		} else if (id == R.id.work_play_more) {
			if (infoController != null) {
				boolean isCollect = infoController.collected;
				boolean redWalletLayoutEnable = infoController.song.hasPacket;
				boolean canGetRedPacket = infoController.song.packetNum != 0;

				// The cache holds the last red-packet request time in milliseconds. Seconds since
				// then within [0, 180) become a countdown, e.g. a request 60 s ago gives 120; an
				// older or future timestamp gives 0. A non-numeric cached value makes parseLong
				// throw.
				StrCacheManager strCache = StrCacheManager.getInstance(infoController.activity);
				String str = strCache.get(infoController.getRedWalletCountKey());
				int timeCountDown = 0;
				if (!TextUtils.isEmpty(str)) {
					long lastRequestDate = Long.parseLong(str);
					Date lastDate = new Date(lastRequestDate);
					Date thisDate = new Date(System.currentTimeMillis());
					int diffTime = (int) ((thisDate.getTime() - lastDate.getTime()) / 1000);
					if (diffTime >= 0 && diffTime < 180) {
						timeCountDown = 180 - diffTime;
					}
				}
				int judgeCommentCount = infoController.judgeNum;
				MoreInfoDialog moreDialog = new MoreInfoDialog();
				Bundle args = new Bundle();
				args.putBoolean("IsFavorite", isCollect);
				args.putInt("JudgeCommentCount", judgeCommentCount);
				args.putBoolean("have_red_wallet", redWalletLayoutEnable);
				args.putBoolean("red_wallet_is_empty", !canGetRedPacket);
				args.putInt("count_time_red_wallet", timeCountDown);
				moreDialog.setArguments(args);
				moreDialog.show(getSupportFragmentManager(), null);
				// The red wallet badge is hidden once the more dialog has been opened.
				findViewById(R.id.tv_red_wallet).setVisibility(View.GONE);
			}
		} else if (id == R.id.work_play_share_song) {
			if (infoController != null) {
				UserInfo myInfo = UserInfoManager.getInstance().getMyInfo();
				boolean hasSuperShare = myInfo != null && myInfo.superShare;
				// Sharing is blocked only when all three hold: the user lacks superShare, the song
				// has a nonzero shareLimit, and the user is not the song's owner; any other case
				// opens the share fragment.
				if (!hasSuperShare
						&& infoController.song.shareLimit != 0
						&& infoController.song.userId != UserInfoManager.getInstance().myUid) {
					TipHelper.showToast(R.string.share_limited, Toast.LENGTH_SHORT);
				} else {
					NewUserTracker.record();
					GoogleAnalyticsManager.getInstance();
					SongSummary song = infoController.song;
					Bundle args = new Bundle();
					args.putParcelable("SONG_INFO", song);
					Fragment fragment = new SongShareDialogFragment();
					fragment.setArguments(args);
					FragmentManager fm = infoController.activity.getSupportFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();
					// The share fragment is added without a container and committed allowing state
					// loss, so a click after state saving still adds it.
					transaction.add(fragment, "shareFragment");
					transaction.commitAllowingStateLoss();
				}
			}
		}
	}

	/**
	 * While playing, matches comments to the current playback second and launches each match as a
	 * barrage line at most once. Once getColumn() comments have been emitted in one pass, the next
	 * check waits 1800 ms instead of 1000. If infoController is null during playback it returns
	 * without reposting, so the poll stops.
	 */
	public final Runnable barrageRunnable = new Runnable() {
		@Override
		public void run() {
			if (playController != null && DPlaybackStateExt.isPlaying(playController.playbackState)) {
				if (infoController == null) {
					return;
				}
				BaseRecyclerAdapter adapter = infoController.commentAdapter;
				List<CommentInfo> list = adapter == null ? null : adapter.dataList;
				if (list != null) {
					int count = 0;
					int size = list.size();
					// Milliseconds are truncated to whole seconds to compare with showTime, e.g.
					// 12 750 ms matches showTime 12.
					long currentPosition = playController.getCurrentPosition() / 1000;
					for (int i = 0; i < size; i++) {
						CommentInfo comment = list.get(i);
						if (currentPosition == comment.showTime && !comment.visible) {
							BarrageView barrage = barrageView;
							String content = comment.content;
							if (barrage.barrageOn && barrage.getMeasuredHeight() > 0) {
								// Reuse a recycled text view if one is still alive
								TextView textView = null;
								// Entries whose text view has already been collected return null
								// from get() and are dropped until a live view or an empty queue
								// is found.
								while (!barrage.recycledViews.isEmpty()) {
									textView = barrage.recycledViews.poll().get();
									if (textView != null) {
										break;
									}
								}
								FrameLayout.LayoutParams params;
								// A fresh view gets wrap-content params; a reused one keeps its
								// params and has its old animation cleared.
								if (textView == null) {
									textView = (TextView) LayoutInflater.from(barrage.getContext())
											.inflate(R.layout.barrage_textview, null);
									params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								} else {
									params = (FrameLayout.LayoutParams) textView.getLayoutParams();
									textView.clearAnimation();
								}
								barrage.textHelper.render(textView, content, true);
								// Measured unconstrained so the text's natural width and height
								// decide both the lane height and the scroll distance.
								textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
										View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
								// Translation is reset to zero before the lane layout below.
								ViewHelper.setTranslationX(textView, 0.0F);
								int textWidth = textView.getMeasuredWidth();
								int rowHeight = textView.getMeasuredHeight() + barrage.lineSpacing;
								int barrageHeight = barrage.getMeasuredHeight();
								// Rows are the whole lanes that fit, and the leftover is split top
								// and bottom: height 320 with a 40 px line and 10 px spacing gives
								// 320/50 = 6 rows and offset (320 − 300)/2 = 10.
								int rows = barrageHeight / rowHeight;
								barrage.rowCount = rows;
								int topOffset = (barrageHeight - rows * rowHeight) / 2;
								synchronized (barrage.freeRows) {
									// The free-row pool is filled with 0..rows−1 only the first
									// time; later changes in row count do not refill it.
									if (barrage.isFirst) {
										for (int row = 0; row < rows; row++) {
											barrage.freeRows.add(Integer.valueOf(row));
										}
										barrage.isFirst = false;
										LogUtils.debug("BarrageView", "mIsFirst init:");
									}
								}
								int row;
								if (barrage.freeRows.size() > 0) {
									// Size is read again under the lock because another thread may
									// have emptied the pool after the unlocked check, in which
									// case no row is taken.
									synchronized (barrage.freeRows) {
										int freeCount = barrage.freeRows.size();
										int index = (int) (freeCount * Math.random());
										if (freeCount > 0) {
											row = barrage.freeRows.remove(index).intValue();
										} else {
											row = -1;
										}
									}
								} else {
									row = -1;
								}
								// With no free lane, the lane whose newest view has the smallest
								// translationX is chosen, i.e. the one that has scrolled furthest
								// left. AnimatorProxy supplies translation where the platform view
								// lacks it.
								if (row < 0) {
									// No free row: take the row whose last text has moved furthest left
									synchronized (barrage.rowViews) {
										int rowViewCount = barrage.rowViews.size();
										View leftmost = barrage.rowViews.valueAt(0);
										row = 0;
										for (int k = 1; k < rowViewCount; k++) {
											View other = barrage.rowViews.valueAt(k);
											boolean useProxy = AnimatorProxy.NEEDS_PROXY;
											float leftmostX;
											if (useProxy) {
												leftmostX = AnimatorProxy.wrap(leftmost).getTranslationX();
											} else {
												leftmostX = leftmost.getTranslationX();
											}
											float otherX;
											if (useProxy) {
												otherX = AnimatorProxy.wrap(other).getTranslationX();
											} else {
												otherX = other.getTranslationX();
											}
											if (leftmostX > otherX) {
												row = k;
												leftmost = other;
											}
										}
									}
								}
								// Counts how many lines have been placed in each row, starting at
								// 0 for unseen rows.
								synchronized (barrage.rowUseCounts) {
									int useCount = barrage.rowUseCounts.get(row, Integer.valueOf(0)).intValue() + 1;
									barrage.rowUseCounts.put(row, useCount);
								}
								// E.g. row 2 with 50 px rows and a 10 px offset sits 110 px from
								// the top.
								params.topMargin = rowHeight * row + topOffset;
								int barrageWidth = barrage.getMeasuredWidth();
								barrage.addView(textView, params);
								float startX = barrageWidth;
								// Slides from the right edge until fully off the left. Duration is
								// sqrt(textWidth / barrageWidth) × 4000 + 4000 ms, so text 250 px
								// wide on a 1000 px view takes 0.5 × 4000 + 4000 = 6000 ms; longer
								// text moves over a longer time.
								ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "translationX", startX, -textWidth);
								animator.setDuration((int) ((float) Math.sqrt(textWidth / startX) * 4000.0F) + 4000);
								barrage.animators.add(animator);
								// The row stored in the tag and in rowViews is what the
								// furthest-left search above reads for later lines.
								textView.setTag(Integer.valueOf(row));
								synchronized (barrage.rowViews) {
									barrage.rowViews.put(row, textView);
								}
								animator.addListener(new BarrageAnimatorListener(barrage, textView));
								animator.start();
							}
							// Marked shown even when the barrage is off or not yet measured, so
							// the same comment never fires twice in a playback pass.
							comment.visible = true;
							if (++count >= barrageView.getColumn()) {
								handler.postDelayed(this, 1800);
								return;
							}
						}
					}
				}
				handler.postDelayed(this, 1000);
				return;
			}
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * EventBus delivers ClientEvent posts here on the main thread because of this method name.
	 */
	public void onEventMainThread(ClientEvent event) {
		int eventType = event.type;
		Object data = event.data;
		// Type 1049 carries the fetch result: a SongSummary, null on failure, or an Integer error
		// code.
		if (eventType == 1049) {
			if (loadingDialog != null) {
				Dialog dialog = loadingDialog.getDialog();
				// When a loading dialog exists but is no longer showing, the event is ignored;
				// this applies after the dialog has been cancelled.
				if (dialog == null || !dialog.isShowing()) {
					return;
				}
				// A showing loading dialog is closed before the result is handled.
				loadingDialog.dismissAllowingStateLoss();
				loadingDialog = null;
			}

			if (data == null) {
				TipHelper.showToast(R.string.get_song_failed, Toast.LENGTH_SHORT);
				finish();
				return;
			}

			if (data instanceof SongSummary) {
				currentSong = (SongSummary) data;
				DPlayer player = DPlayer.getInstance();
				// Starts playback only when the player is not already on this song, so a track the
				// user is already hearing is not restarted.
				if (!player.isCurrentSong(currentSong.songId)) {
					player.playSong(currentSong);
				}

				if (currentSong.songName != null && currentSong.songName.length() > 0) {
					titleText.setText(currentSong.songName);
				}

				EventBus.getDefault().post(new EventData(2097));
				bindSongInfo();
				if (infoController != null && currentSong != null) {
					// A comment id from the intent triggers a check request once the song id is
					// known; it is reset so later events do not repeat it.
					if (pendingCommentId > 0) {
						infoController.songDataMgr.sendRequest(null, "comment._checkComment", "cmd",
								"comment._checkComment", "song", String.valueOf(currentSong.songId), "id",
								String.valueOf(pendingCommentId));
					}
					pendingCommentId = 0;
				}
				requestCheckInEvent();
			} else {
				int errorCode = (Integer) data;
				// Code 204008 shows the in-page song-deleted panel, whose back button finishes the
				// screen via onClick. Other codes look up a string resource named "server_error_"
				// plus the code, e.g. "server_error_500", falling back to net_error when
				// getIdentifier returns 0, then finish.
				if (204008 == errorCode) {
					View tipsNoSongLayout = findViewById(R.id.tips_no_song_layout);
					tipsNoSongLayout.setVisibility(View.VISIBLE);
					View tipsLayout = tipsNoSongLayout.findViewById(R.id.tips_layout);
					tipsLayout.setVisibility(View.VISIBLE);
					TextView tipsInfoTV = tipsNoSongLayout.findViewById(R.id.tips_info_tv);
					tipsInfoTV.setText(R.string.song_is_deleted);
					tipsInfoTV.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
							R.drawable.icon_happy_dv), null, null);
					TextView tipsActionTV = tipsNoSongLayout.findViewById(R.id.tips_action_tv);
					tipsActionTV.setText(R.string.back);
					tipsActionTV.setOnClickListener(this);
				} else {
					Context context = AppApplication.getAvalibleContext();
					String packageName = context.getApplicationInfo().packageName;
					Resources resources = context.getResources();
					int resId = resources.getIdentifier("server_error_" + errorCode, "string", packageName);
					String msg = resId > 0 ? resources.getString(resId) : resources.getString(R.string.net_error);
					TipHelper.showToastText(msg, Toast.LENGTH_LONG);
					finish();
					return;
				}
			}
		} else if (eventType == 1051) {
			// Type 1051 is ignored when it carries the song already shown; otherwise the info
			// controller is rebound or created and the vote box and hint box are dismissed for the
			// new song.
			if (data != null && data instanceof SongSummary) {
				SongSummary song = (SongSummary) data;
				if (currentSong == null || song.songId != currentSong.songId) {
					currentSong = song;
					if (currentSong.songName != null && currentSong.songName.length() > 0) {
						titleText.setText(currentSong.songName);
					}
					if (infoController != null) {
						infoController.bindSong(this, currentSong);
					} else {
						infoController = new WorkInfoController(this, currentSong,
								playController);
					}
					LogUtils.debug("WorkActivity", "B_SONG_CHANGED");
					bindSongInfo();
					if (voteBox.getVisibility() == View.VISIBLE) {
						voteBox.startAnimation(slideOutAnim);
						voteBox.setVisibility(View.GONE);
					}
					if (newYearVoteBox.getVisibility() == View.VISIBLE) {
						newYearVoteBox.startAnimation(hintHideAnim);
					}
					requestCheckInEvent();
				}
			}
		} else if (eventType == 1052) {
			if (data != null) {
				// Type 1052 carries a Float aspect ratio for the video frame.
				float aspectRatio = (Float) data;
				videoFrame.setAspectRatio(aspectRatio);
			}
		} else if (eventType == 1065) {
			// Type 1065 hides the soft keyboard 30 ms later using the focused view's window token;
			// with no focused view nothing happens.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					View view = getCurrentFocus();
					if (view != null) {
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				}
			}, 30);

		} else if (eventType == 1064) {
			showJudgeCount();
		}
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initialized = false;
		boolean loading = handleIntent(intent);
		requestCheckInEvent();
		if (loading) {
			return;
		}
		if (infoController == null) {
			infoController = new WorkInfoController(this, currentSong, playController);
		} else if (!initialized) {
			infoController.bindSong(this, currentSong);
		}
		LogUtils.debug("WorkActivity", "mWorkInfoController.init2");
		if (playController == null) {
			playController = new PlayMusicController(this, currentSong);
		} else if (!initialized) {
			playController.song = currentSong;
			playController.loadLyric();
		}
		initialized = true;
		bindSongInfo();
	}

	@Override
	public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		if (verticalOffset < -(playerLayout.getHeight() - titleLayout.getHeight())) {
			if (!titleCollapsed) {
				savedTitleAlpha = titleLayout.getAlpha();
				titleLayout.setAlpha(1.0f);
				titleLayout.getBackground().setAlpha(255);
				titleCollapsed = true;
			}
		} else {
			if (titleCollapsed) {
				titleLayout.setAlpha(savedTitleAlpha);
				titleLayout.getBackground().setAlpha(0);
				titleCollapsed = false;
			}
		}
	}

	@Override
	public final void onRestart() {
		if (pausedOnStop) {
			pausedOnStop = false;
			if (playController != null) {
				MediaControllerCompat.TransportControls controls = playController.player.connection.getTransportControls();
				if (controls != null) {
					controls.play();
				}
			}
		}
		if (infoController != null) {
			PhotoSwitcher switcher = infoController.photoSwitcher;
			if (!switcher.autoPlay) {
				switcher.autoPlay = true;
				switcher.handler.removeMessages(123);
				switcher.showNextPhoto();
			}
		}
		super.onRestart();
	}

	@Override
	public final void onStop() {
		// Pauses only songs flagged pauseOnStop that are playing and whose connection offers
		// transport controls; pausedOnStop records that this pause came from here.
		if (currentSong != null && currentSong.pauseOnStop) {
			if (playController != null) {
				if (DPlaybackStateExt.isPlaying(playController.playbackState)) {
					MediaControllerCompat.TransportControls controls = playController.player.connection.getTransportControls();
					if (controls != null) {
						controls.pause();
						pausedOnStop = true;
					}
				}
			}
		}

		// Stops the photo slideshow while hidden; onRestart turns it back on.
		if (infoController != null) {
			PhotoSwitcher switcher = infoController.photoSwitcher;
			switcher.handler.removeMessages(123);
			switcher.autoPlay = false;
		}
		super.onStop();
	}

	@Override
	public final void onError(String apiName, ResponseError error) {
	}

	@Override
	public final void onSuccess(Object response, String apiName) {
		// The command name is read back from the request key, so responses are told apart by their
		// "cmd" parameter.
		HashMap values = SongDataMgr.parseKeyValues(apiName);
		if (values != null) {
			String cmd = (String) values.get("cmd");
			if (cmd != null) {
				if (cmd.length() != 0) {
					if (cmd.equals("event.checkInEvent")) {
						// The "data" object of a check-in response replaces eventInfo, and the
						// judge count is shown again.
						Response respone = new Response((JSONObject) response);
						String json = JSONUtil.getString("data", respone.json);
						eventInfo = GsonTools.gson.fromJson(json, EventDataInfo.class);
						showJudgeCount();
					} else if (cmd.equals("event.voteForSong")) {

					}
				}
			}
		}
	}

	public final void showJudgeCount() {
		// requestCheckInEvent hides this layout, so it reappears only after a fresh check-in
		// response.
		judgeNumText.setText(String.format(getString(R.string.event_last_count), eventInfo.judgeNum));
		goCommentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * ShowEvent handler, also delivered on the main thread by EventBus.
	 */
	public void onEventMainThread(ShowEvent event) {
		int id = event.type;
		Object param = event.data;
		WorkInfoController c = infoController;
		// Type 2078 carries an Integer: 1 sets judgeCheckState 1 and opens the recommend dialog,
		// any other value sets state 2. onMoreClick reads these states.
		if (id == 2078) {
			if (c != null) {
				if (((Integer) param).intValue() == 1) {
					c.judgeCheckState = 1;
					c.showRecommendDialog(true);
					return;
				}
				c.judgeCheckState = 2;
			}
		} else if (id == 2081) {
			if (c == null) {
				return;
			}
			LogUtils.info("WorkActivity", "刷新送礼列表");
			// Type 2081 carries "songId,coins"; coins are parsed as a double and truncated, e.g.
			// "1234,9.8" gives 9. Other songs or negative amounts are ignored.
			String[] arr = param.toString().split(",");
			long songId = Long.parseLong(arr[0]);
			int coins = (int) Double.parseDouble(arr[1]);
			if (songId != c.song.songId || coins < 0) {
				return;
			}
			// Rebuilds the gift data when none exists or it belongs to another song: total is the
			// new coins, the list holds only the current user, and song and singer come from the
			// controller. The result is serialised and passed through handleSongGainResult as if
			// it were a server response, so the UI uses a single path.
			if (c.giftDataInfo == null || (c.giftDataInfo.data != null
					&& c.giftDataInfo.data.song != null
					&& c.giftDataInfo.data.song.id != songId)) {
				c.giftDataInfo = new GiftPeopleDataInfo();
				c.giftDataInfo.code = 0;
				GiftPeopleDataInfo.GiftPeopleDataInfo_ data = new GiftPeopleDataInfo.GiftPeopleDataInfo_();
				data.total += coins;

				data.list = new ArrayList<>();
				GiftPeopleInfo mine = new GiftPeopleInfo();
				mine.cost = coins;
				UserInfo myInfo = UserInfoManager.getInstance().getMyInfo();
				if (myInfo != null) {
					mine.uid = myInfo.uid;
					mine.name = myInfo.nickname;
				}
				data.list.add(mine);
				data.song = new GiftPeopleDataInfo.GiftPeopleDataInfo_.SongInfo_();
				data.song.id = c.song.songId;
				data.song.name = c.song.songName;
				data.singer = new GiftPeopleDataInfo.GiftPeopleDataInfo_.SingerInfo_();
				data.singer.id = c.song.userId;
				data.singer.name = c.song.singerNick;

				c.giftDataInfo.data = data;
				Collections.sort(c.giftDataInfo.data.list);
				String json = GsonTools.gson.toJson(infoController.giftDataInfo);
				c.handleSongGainResult("tool._getSongGainData", json, true);
			} else {
				// Otherwise adds the coins to the total and to the current user's entry, creating
				// one if absent; e.g. total 50 and own cost 20 plus 10 coins give 60 and 30. The
				// list is then re-sorted in GiftPeopleInfo's natural order.
				if (c.giftDataInfo.data == null) {
					c.giftDataInfo.data = new GiftPeopleDataInfo.GiftPeopleDataInfo_();
				}
				c.giftDataInfo.data.total += coins;
				List<GiftPeopleInfo> list = c.giftDataInfo.data.list == null ? new ArrayList<>()
						: c.giftDataInfo.data.list;
				int index = -1;
				for (int i = 0, size = list.size(); i < size; i++) {
					GiftPeopleInfo info = list.get(i);
					if (info.uid == AppData.instance.tokenInfo.uid) {
						index = i;
						break;
					}
				}
				if (index >= 0) {
					GiftPeopleInfo info = list.get(index);
					info.cost += coins;
					list.set(index, info);
				} else {
					GiftPeopleInfo info = new GiftPeopleInfo();
					info.cost = coins;
					UserInfo myInfo = UserInfoManager.getInstance().getMyInfo();
					if (myInfo != null) {
						info.uid = myInfo.uid;
						info.name = myInfo.nickname;
					}
					list.add(info);
				}
				c.giftDataInfo.data.list = list;
				Collections.sort(c.giftDataInfo.data.list);
				String json = GsonTools.gson.toJson(infoController.giftDataInfo);
				c.handleSongGainResult("tool._getSongGainData", json, true);
			}
		} else if (id == 2080) {
			// Type 2080 lowers judgeNum by one, never below 0.
			if (c != null && c.judgeNum > 0) {
				--c.judgeNum;
			}
		} else if (id == 2082) {
			// Type 2082 carries an array of a GiftInfo and an Integer count.
			Object[] arr = (Object[]) param;
			GiftInfo info = (GiftInfo) arr[0];
			int count = (int) arr[1];

			// Visibility, alpha and translation are reset first because the previous run left the
			// layout at alpha 0.
			giftAnimLayout.setVisibility(View.VISIBLE);
			ViewHelper.setAlpha(giftAnimLayout, 1f);
			ViewHelper.setTranslationY(giftAnimLayout, 0);

			// The icon is loaded at 90×90 from the tool image path under the base URL, cached on
			// disk in every form.
			Glide.with(this).load(com.obtalin.url.URLConst.base() + "/image/tool/" + info.icon).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
					.override(90, 90).into((ImageView) findViewById(R.id.img_gift_2));
			((StrokeTextView) findViewById(R.id.tv_count)).setText("x" + count);

			AnimatorSet animatorSet = new AnimatorSet();
			int screenHeight = getResources().getDisplayMetrics().heightPixels;

			// Rises from 3/4 to 1/4 of the screen height in 1.5 s while scaling from 0 to full in
			// 0.75 s, then fades over 0.3 s; on a 1920 px screen it moves from 1440 to 480.
			android.animation.ObjectAnimator moveAnim = android.animation.ObjectAnimator.ofFloat(
					giftAnimLayout, "translationY", screenHeight / 2 + screenHeight / 4, screenHeight / 2
					- screenHeight / 4);
			moveAnim.setDuration(1500L);
			android.animation.ObjectAnimator alphaAnim = android.animation.ObjectAnimator.ofFloat(giftAnimLayout,
					"alpha", 1f, 0.9f, 0f);
			alphaAnim.setDuration(300L);
			android.animation.ObjectAnimator scalexAnim = android.animation.ObjectAnimator.ofFloat(giftAnimLayout,
					"scaleX", 0f, 1f);
			scalexAnim.setDuration(750L);
			android.animation.ObjectAnimator scaleyAnimt = android.animation.ObjectAnimator.ofFloat(giftAnimLayout,
					"scaleY", 0f, 1f);
			scaleyAnimt.setDuration(750L);
			animatorSet.play(moveAnim).with(scalexAnim).with(scaleyAnimt).before(alphaAnim);
			animatorSet.setInterpolator(new DecelerateInterpolator());
			animatorSet.start();
		}
	}

	@Override
	public final void onMoreClick(View v, DialogFragment dialog) {
		dialog.dismissAllowingStateLoss();
		int id = v.getId();
		if (id == R.id.btn_more_favorite) {
			// When no login dialog is shown, the button is disabled and the request is add or
			// delete depending on the current collected flag.
			if (!LoginController.getInstance().showLoginDialogIfNeeded()) {
				v.setEnabled(false);
				if (infoController != null) {
					SongDataMgr songDataMgr = infoController.songDataMgr;
					if (infoController.collected) {
						songDataMgr.sendRequest(null, "collect.del", "cmd", "collect.del", "id",
								String.valueOf(infoController.song.songId));
					} else {
						songDataMgr.sendRequest(null, "collect.add", "cmd", "collect.add", "id",
								String.valueOf(infoController.song.songId));
					}
				}
			}
		} else if (id == R.id.btn_more_recommend) {
			if (LoginController.getInstance().showLoginDialogIfNeeded()) {
				return;
			}
			if (infoController != null) {
				// State 1 opens the recommend dialog only while judgeNum is positive, otherwise it
				// shows status 211003; state 2 opens it in the other mode; any other state first
				// sets checkingJudgeUser and asks the server about the song's owner.
				int judgeState = infoController.judgeCheckState;
				if (judgeState == 1) {
					if (infoController.judgeNum <= 0) {
						StatusCodeUtils.showStatusCode(211003);
						return;
					}
					infoController.showRecommendDialog(true);
					return;
				}
				if (judgeState == 2) {
					infoController.showRecommendDialog(false);
					return;
				}
				infoController.checkingJudgeUser = true;
				infoController.songDataMgr.sendRequest(null, "judge._checkJudgeUser", "cmd", "judge._checkJudgeUser",
						"uid", String.valueOf(infoController.song.userId));
			}
		} else if (id == R.id.btn_more_redpacket) {
			// Only for songs with a packet. An empty packet disables the button with a toast;
			// otherwise the open request is sent only when no request timestamp is cached under
			// the red wallet key, matching the 180 s countdown in onClick.
			if (infoController != null) {
				boolean redWalletLayoutEnable = infoController.song.hasPacket;
				boolean canGetRedPacket = infoController.song.packetNum != 0;
				if (redWalletLayoutEnable) {
					if (!canGetRedPacket) {
						v.setEnabled(false);
						TipHelper.showToast(R.string.red_wallet_count_is_zero, Toast.LENGTH_SHORT);
						return;
					}
					if (LoginController.getInstance().showLoginDialogIfNeeded()) {
						return;
					}

					boolean enable = TextUtils.isEmpty(StrCacheManager.getInstance(infoController.activity).get(
							infoController.getRedWalletCountKey()));
					v.setEnabled(enable);
					if (enable) {
						infoController.openRedPacketTime = System.currentTimeMillis();
						RedWalletView redWalletView = infoController.redWalletView;
						// The wallet view is switched to its loading look before the open request
						// is sent.
						redWalletView.status = 1;
						redWalletView.setVisibility(View.VISIBLE);
						redWalletView.iconView.setImageResource(R.drawable.icon_get_red_wallet_normal);
						redWalletView.textView.setText(
								redWalletView.getContext().getString(R.string.get_red_wallet_loading));
						infoController.songDataMgr.sendRequest(null, "redpacket.openRedpacket", "cmd",
								"redpacket.openRedpacket", "songId", String.valueOf(infoController.song.songId));
					} else {
						TipHelper.showToast(R.string.red_wallet_get_wating, Toast.LENGTH_SHORT);
					}
				}
			}
		} else if (id == R.id.btn_more_i_want_to_sing) { // I want to sing.
			SongSummary song = currentSong;
			if (song != null) {
				// Picks the id to sing: a chorus uses chorusSourceId when positive, else its own
				// songId; a normal song uses melodyId. E.g. a chorus with chorusSourceId 0 and
				// songId 55 opens 55, and an id of 0 or less shows a toast.
				long songId = song.isChorus ?
						// 合唱
						song.chorusSourceId > 0 ? song.chorusSourceId : song.songId
						// 普通歌
						: song.melodyId;
				if (songId <= 0) {
					TipHelper.showToast(R.string.song_no_melody, Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(this, SongInfoActivity.class);
					intent.putExtra("isChorus", song.isChorus);
					intent.putExtra("songId", (int) songId);
					startActivity(intent);
				}
			}
		} else if (id == R.id.btn_more_song_list) {
			// The playing-song list dialog opens only while the info controller exists.
			if (infoController != null) {
				Bundle args = new Bundle();
				args.putString("P_TITLE", ResUtils.getString(R.string.now_playing));
				PlayingSongListDialog songListDialog = new PlayingSongListDialog();
				songListDialog.setArguments(args);
				songListDialog.show(getSupportFragmentManager(), "PlayingSongListDialog");
			}
		} else if (id == R.id.btn_more_report) {
			if (!LoginController.getInstance().showLoginDialogIfNeeded() && infoController != null) {
				// The confirm handler sends the report and the cancel handler clears the dialog,
				// which the controller keeps in actionDialog.
				infoController.actionDialog = Alert.showAlertWithCancel(R.string.title_tip, R.string.report_text,
						R.string.conform, new ReportClickListener(infoController),
						new WorkInfoDismissClickListener(infoController));
			}
		} else if (id == R.id.btn_more_download) {
			if (currentSong != null) {
				int uid = UserInfoManager.getInstance().myUid;
				// Download is allowed only for a logged-in uid above 0 equal to the singer,
				// partner or owner uid; an existing dialog under the tag is removed before the new
				// one is shown.
				if (uid > 0 && (uid == currentSong.userId || uid == currentSong.partnerId
						|| uid == currentSong.ownerUid)) {// 都可以下载
					FragmentManager fragmentManager = getSupportFragmentManager();
					LocalSongDownloadDialog downloadDialog = (LocalSongDownloadDialog) fragmentManager
							.findFragmentByTag("LocalSongDownloadDialog");

					if (downloadDialog != null) {
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.remove(downloadDialog).commitAllowingStateLoss();
					}

					SongSummary song = currentSong;
					downloadDialog = new LocalSongDownloadDialog();
					Bundle args = new Bundle();
					args.putParcelable("SONG", song);
					downloadDialog.setArguments(args);
					downloadDialog.show(getSupportFragmentManager(), "LocalSongDownloadDialog");
				} else {
					TipHelper.showToast(R.string.download_to_local_song_condition, Toast.LENGTH_LONG);
				}
			}
		}
	}

	/**
	 * Hides the rating entry first so a stale count never shows for a new song; with no song no
	 * request is sent and it stays hidden.
	 */
	public final void requestCheckInEvent() {
		goCommentLayout.setVisibility(View.GONE);
		if (currentSong == null) {
			return;
		}
		dataManager.sendRequest(null, "event.checkInEvent", "cmd", "event.checkInEvent", "songId",
				String.valueOf(currentSong.songId));
	}

	/**
	 * Returns true when setup must stop: the song is being fetched, or there is no song at all and
	 * the activity finishes. The id to load falls back from the "songId" extra to the "info"
	 * song's id to the player's current song; e.g. no "info", songId 0 and player song 77 fetches
	 * 77.
	 */
	public final boolean handleIntent(Intent intent) {
		if (intent != null && intent.hasExtra("FromType")) {
			int mFormType = intent.getIntExtra("FromType", 0);
		}
		String from = intent.getStringExtra("from");
		currentSong = intent.getParcelableExtra("info");// 歌曲信息
		if (currentSong != null) {
			LogUtils.debug("WorkActivity", "SongLyric : " + currentSong.lyric);
		}
		boolean autoPlay = intent.getBooleanExtra("play", false);
		pendingCommentId = intent.getLongExtra("commentId", 0);
		long jumpSongId = intent.getLongExtra("songId", 0);
		progressBar.getThumb().setAlpha(255);

		String actionTo = intent.getStringExtra("ACTION_TO");
		if (!TextUtils.isEmpty(actionTo)) {
			// The ACTION_TO action runs 500 ms later, after the rest of setup has posted its work.
			handler.postDelayed(new ActionToRunnable(this, actionTo), 500);
		}

		if (jumpSongId <= 0) {// 如歌曲id小于0
			if (currentSong != null) {
				jumpSongId = currentSong.songId;// 赋值为currentSong的歌曲Id
			} else {
				jumpSongId = DPlayer.getInstance().getCurrentSongId();// 获取信息
			}
		}

		if (currentSong == null && jumpSongId > 0) {
			final long songId = jumpSongId;
			// A song found in the player queue is posted as a 1049 event and takes the normal
			// path. Otherwise a loading dialog is added, which the 1049 handler dismisses, and a
			// song._getSong task with id 4057 is started, cancelling any earlier task with that
			// id.
			DPlayer.getInstance().fetchQueueItem(String.valueOf(jumpSongId), new DMusicServiceConnection.Callback() {
				@Override
				public void onResult(Object result) {
					SongSummary info = (SongSummary) result;
					if (info == null) {
						loadingDialog = AlertLoadingDialog.newInstance(getString(R.string.get_melody),
								true);
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
						transaction.add(loadingDialog, "AlertLoadingDialog");
						transaction.commitAllowingStateLoss();
						SongDataMgr songDataMgr = SongDataMgr.getInstance();
						URLParam param = new URLParam("song._getSong");
						param.addParam(songId, "id");
						String url = param.build(true);
						HttpJsonTask task = new HttpJsonTask(4057, url);
						task.setListener(songDataMgr);
						TaskManager.getInstance().cancelTask(4057);
						TaskManager.getInstance().addTask(task);
						LogUtils.debug("SongDataMgr", "loadSongInfo:" + songId + "  " + TaskManager.getInstance());
					} else {
						EventBus.getDefault().post(new ClientEvent(1049, info));
					}
				}
			});
			// Checked here too because initContent returns before its own call when loading.
			checkSongDownloadTask();
			return true;
		} else if (currentSong != null) {
			if (currentSong.songName != null && currentSong.songName.length() > 0) {
				titleText.setText(currentSong.songName);
			}
			updateChorusViews();
		} else {
			// With neither a song nor an id, the no-song screen replaces this one.
			ActivityManager.startActivityOfClass(NoSongPlayActivity.class);
			finish();
			return true;
		}

		return false;
	}

	/**
	 * Needs a non-null currentSong. The title background starts transparent to match the expanded
	 * app bar, and the controllers are created when null or rebound while initialized is false.
	 */
	public final void bindSongInfo() {
		avatarView.setUid(currentSong.userId);
		avatarView.setName(currentSong.singerNick);
		titleLayout.getBackground().setAlpha(0);

		if (playController == null) {
			playController = new PlayMusicController(this, currentSong);
		} else if (!initialized) {
			playController.song = currentSong;
			playController.loadLyric();
		}

		if (infoController == null) {
			infoController = new WorkInfoController(this, currentSong, playController);
		} else if (!initialized) {
			infoController.bindSong(this, currentSong);
		}

		LogUtils.info("WorkActivity", "mWorkInfoController.init1");
		initialized = true;

		TextView mic = findViewById(R.id.work_play_info_mic);
		TextView eq = findViewById(R.id.work_play_info_eq);
		if (currentSong.singWithMic == 1) {
			mic.setText(R.string.sing_with_earphone);
		} else {
			mic.setText(R.string.sing_without_earphone);
		}

		// eqIndex 0 to 3 map to fixed reverb labels, −1 falls back to the theater label, and any
		// other value, e.g. 7, shows the custom label.
		int reverber = currentSong.eqIndex;
		if (reverber != -1) {
			switch (reverber) {
			case 1:
				eq.setText(R.string.reverber_karaoke);
				break;
			case 2:
				eq.setText(R.string.reverber_limpid);
				break;
			case 3:
				eq.setText(R.string.reverber_theater);
				break;
			case 0:
				eq.setText(R.string.reverber_studio);
				break;
			default:
				eq.setText(R.string.reverber_custom);
				break;
			}
		} else {
			eq.setText(R.string.reverber_theater);
		}

		updateChorusViews();
	}

	/**
	 * Chorus songs hide the single-singer avatar and show the second header and the chorus box;
	 * other songs do the reverse.
	 */
	public final void updateChorusViews() {
		if (currentSong.isChorus) {
			findViewById(R.id.single_song_avatar_layout).setVisibility(View.GONE);
			findViewById(R.id.work_play_info_heard2).setVisibility(View.VISIBLE);
			findViewById(R.id.box_new_year_chorus).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.single_song_avatar_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.work_play_info_heard2).setVisibility(View.GONE);
			findViewById(R.id.box_new_year_chorus).setVisibility(View.GONE);
		}
	}

	@Override
	public final void onAdLoaded(String key, NativeAd ad) {
		ViewGroup parent = findViewById(R.id.ad_container);
		parent.removeAllViews();
		LogUtils.info("NativeAdManager", "fillNativeId parent getMeasuredWidth:" + parent.getMeasuredWidth()
				+ ",getMeasuredHeight:" + parent.getMeasuredHeight());
		int width = parent.getMeasuredWidth();
		if (width <= 0) {
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
			width = Util.getScreenWidth() - margin.leftMargin - margin.rightMargin;
			LogUtils.info("NativeAdManager", "fillNativeId parent  calculate width:" + width);
		}
		MediaContent mediaContent = ad.getMediaContent();
		// With media, width2 is at most max: ratios above 1.4 give max, others max × ratio, e.g.
		// 0.5 with max 360 px gives 180. The left column takes the larger of max and width2, so it
		// is max whenever media exists and the container width when it does not.
		final int max = Util.dp2px(parent.getContext(), 120);
		int width2 = width;
		if (mediaContent != null) {
			float aspectRatio = mediaContent.getAspectRatio();
			LogUtils.info("NativeAdManager", "fillNativeId mediaContent getAspectRatio:" + aspectRatio);
			if (aspectRatio > 1.4f) {
				width2 = max;
			} else {
				width2 = (int) (max * aspectRatio);
			}
		}
		// Inflated with a context from getNormalFontContext so the ad layout uses the normal font.
		View v = View.inflate(ResUtils.getNormalFontContext(parent.getContext()), R.layout.native_ad_small, null);
		NativeAdView adView = v.findViewById(R.id.native_ad_view);
		MediaView mediaAdView = adView.findViewById(R.id.media_view);
		FrameLayout lefLayout = adView.findViewById(R.id.left_column);
		if (lefLayout != null) {
			ViewGroup.LayoutParams lp = lefLayout.getLayoutParams();
			lp.width = Math.max(max, width2);
			lefLayout.setLayoutParams(lp);
		}
		NativeAdManager.bindNativeAdView(adView, ad, new NativeAdManager.Options());
		parent.addView(v);
	}

}
