/*
 * Runs a rating session in which songs are played one at a time and the user scores each one.
 * initContent registers with SongDataMgr under id 4068 and with EventBus, then asks for the list.
 * onDataLoaded creates the EvaluatePlayer once and starts the list at index 0. playSong queues the
 * song in DPlayer from its start time, locks and clears the rating bar, and schedules a 10 s check
 * on uiHandler that unlocks the bar. playNextSong moves through the list by songIndex and reloads
 * the list when it runs out. Rating results (event 1054) and follow results (event 1039) arrive
 * through EventBus and update the views, and releaseData undoes the registrations and releases the
 * player.
 */
package com.obtalin.activity;

import android.content.ContentValues;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import app.alravex.dplayer.DPlayer;

import com.bumptech.glide.request.RequestOptions;
import com.taldalio.dplayer.DMusicServiceConnection;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.obtalin.R;
import com.obtalin.component.AvatarView;
import com.obtalin.component.RatingBar;
import com.obtalin.controller.LinearInterpolator2;
import com.obtalin.controller.EvaluatePlayer;
import com.obtalin.controller.PlayOneController;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.event.ClientEvent;
import com.obtalin.event.EventData;
import com.obtalin.fragments.SongShareDialogFragment;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.EvaluateInfo;
import com.obtalin.model.EvaluateList;
import com.obtalin.model.SongSummary;
import com.obtalin.util.BlurTransformation;
import com.obtalin.util.NetWorkUtil;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 歌曲评价界面
 * 
 *
 */
public class EvaluateSongActivity extends BaseActivity implements View.OnClickListener,
        PlayOneController.OnSongEndListener, SongDataMgr.OnLoadDataListener {
	/**
	 * Index that songIndex is reset to whenever a new list arrives in onDataLoaded.
	 */
	private static final int DEFAULT_VALUE = 0;
	public EvaluatePlayer player;
	public EvaluateList evaluateList;

    public View loadingPb;
    public ImageView coverBg;
    public ImageView songCoverIv;
    public RatingBar ratingBar;
    public AvatarView avatar;
    public TextView singerName, songName, songNameOnly;
    public View songInfoLayout;

    public TextView shareButton;
    public TextView focusView;
    public Button nextButton;
    public TextView evaluateDesc;
    /**
     * Read from the intent (default 1) and passed on to every loadEvaluateSongList and
     * judgeSongEvent call.
     */
    public int type;
    /**
     * Read from the intent (default 1). In mode 1 the next song starts by itself when one ends; in
     * mode 2 playNextSong first calls judgeSongEvent with 0 for the song being left.
     */
    public int mode;
    /**
     * Index of the song now shown. The share button, the follow button and the 10 s check read the
     * entry at this index.
     */
    public int currentIndex;
    /**
     * Index of the next song to play. playSong copies it into currentIndex and then increments it,
     * so after item 0 starts, currentIndex is 0 and songIndex is 1.
     */
    public int songIndex;
    // 是否正在等待评价结果
    public boolean isEvaluating;
    
	@Override
	public final void initContent(final Bundle savedInstanceState) {
		setContentView(R.layout.activity_evaluate_song);
		findViewById(R.id.action_bar).setBackground(null);
		TextView titleTv = findViewById(R.id.action_title);
		titleTv.setText(R.string.i_want_to_a_rater);
		type = getIntent().getIntExtra("type", 1);
		mode = getIntent().getIntExtra("mode", 1);
		TextView shareBtn = findViewById(R.id.action_right);
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setText(R.string.share);
		shareBtn.setOnClickListener(this);
		shareButton = shareBtn;
		// The share button starts hidden. A successful rating result or a list with
		// canShareBeforeListen shows it.
		shareButton.setVisibility(View.GONE);
		
		coverBg = (ImageView) findViewById(R.id.cover_bg);
		songCoverIv = (ImageView) findViewById(R.id.song_cover_iv);
		
		avatar = (AvatarView) findViewById(R.id.avatar);
		songName = (TextView) findViewById(R.id.song_name);
		singerName = (TextView) findViewById(R.id.singer_name);
		focusView = findViewById(R.id.focus);

        loadingPb = findViewById(R.id.loading_pb);
        songNameOnly = (TextView) findViewById(R.id.song_name_only);
        songInfoLayout = findViewById(R.id.song_info_layout);
        nextButton = (Button) findViewById(R.id.next);
        evaluateDesc = (TextView) findViewById(R.id.evaluate_desc);
        nextButton.setOnClickListener(this);
        
        ratingBar = findViewById(R.id.ratingbar);
        // Stays unclickable until the 10 s check in uiHandler passes or a failed rating re-enables
        // it.
        ratingBar.setClickable(false);
        ratingBar.setOnRatingChangeListener(new RatingChangeListener(this));
        
        // The same id 4068 is passed to removeListener in releaseData. The list arrives in
        // onDataLoaded, and failures arrive in onError.
        SongDataMgr.getInstance().addListener(this, 4068);
        SongDataMgr.getInstance().loadEvaluateSongList(type);
        loadingPb.setVisibility(View.VISIBLE);
        
        // Needed for both onEventMainThread overloads; releaseData unregisters.
        EventBus.getDefault().register(this);
	}

	@Override
	public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_right) {
            // Sharing needs a loaded list and a currentIndex inside it; otherwise the tap is
            // ignored.
            if (this.evaluateList == null || this.currentIndex >= this.evaluateList.size()) {
                return;
            }
            SongSummary song = this.evaluateList.get(this.currentIndex).songSummary;
            Bundle bundle = new Bundle();
            bundle.putParcelable("SONG_INFO", song);
            SongShareDialogFragment dialogFragment = new SongShareDialogFragment();
            dialogFragment.setArguments(bundle);
            FragmentTransaction transact = getSupportFragmentManager().beginTransaction();
            transact.add(dialogFragment, "shareFragment");
            // commitAllowingStateLoss lets the dialog be added even after the activity state was
            // saved, at the cost of not restoring it.
            transact.commitAllowingStateLoss();
        } else if (id == R.id.next) {
            // The label holds the star_limit text from the time playSong sets it until the 10 s
            // check replaces it, so comparing the text tells whether that wait is still running.
            String evaluateTxt = this.evaluateDesc.getText().toString();
            // 未到可评价时间时不允许跳过
            if (getString(R.string.star_limit).equals(evaluateTxt)) {
                TipHelper.showStringRes(R.string.skip_less_than_ten_s, Toast.LENGTH_SHORT);
            } else {
                playNextSong();
            }
        } else if (id == R.id.focus) {
            EvaluateInfo info = getCurrentEvaluateInfo();
            if (info != null) {
                // The outcome comes back as ClientEvent 1039, handled in
                // onEventMainThread(ClientEvent).
                SongDataMgr.getInstance().addFocus(info.songSummary.userId);
            }
        }
	}

    /**
     * Returns null when no list is loaded or when currentIndex is at or past the list size.
     * Callers check for null.
     */
    public final EvaluateInfo getCurrentEvaluateInfo() {
        EvaluateInfo info = null;
        if (this.evaluateList != null && this.evaluateList.size() > this.currentIndex) {
            info = this.evaluateList.get(this.currentIndex);
        }
        return info;
    }

	@Override
	public final void releaseData() {
        SongDataMgr.getInstance().removeListener(4068);
	    EventBus.getDefault().unregister(this);

        // Drops any pending 10 s check so the handler does not read the player after it has been
        // released.
        this.uiHandler.removeMessages(EVENT_STOP_PENDING);
        if (player != null) {
            player.release();
        }
	}

    private static final int EVENT_STOP_PENDING = 0x10;

    /**
     * Created while the activity is constructed, so messages run on that thread's looper. Only
     * EVENT_STOP_PENDING is handled.
     */
    public final Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == EVENT_STOP_PENDING) {
                long cur = player.getCurrentPosition();
                EvaluateInfo info = getCurrentEvaluateInfo();
                // Division binds before subtraction, so only startTime is divided by 1000. For
                // example, with startTime 30000 the check passes once cur reaches 40. If no song
                // is current, the bar is unlocked at once.
                if (info == null || cur - info.startTime / 1000 >= 10) {
                    ratingBar.setClickable(true);
                    evaluateDesc.setText(R.string.come_to_evaluate_song);
                    int leftMargin = Util.dpToPxContext(EvaluateSongActivity.this, 10);
                    // A sideways shake from -10 dp to +10 dp. With 50 ms per pass, REVERSE mode
                    // and a repeat count of 4, it runs five passes (about 250 ms) and does not
                    // keep its final offset.
                    Animation translateAnimation = new TranslateAnimation( -leftMargin, leftMargin, 0, 0);
                    translateAnimation.setDuration(50);
                    translateAnimation.setRepeatMode(Animation.REVERSE);
                    translateAnimation.setRepeatCount(4);
                    translateAnimation.setFillAfter(false);
                    ratingBar.startAnimation(translateAnimation);
                } else {
                    // Not far enough yet, so the check is polled again in 500 ms. Removing any
                    // queued copy first keeps at most one check pending.
                    Message m = uiHandler.obtainMessage(EVENT_STOP_PENDING);
                    uiHandler.removeMessages(EVENT_STOP_PENDING);
                    uiHandler.sendMessageDelayed(m, 500);
                }
            }
            return false;
        }
    });

    @Override
    public final void onSongEnd(int id) {
        // 模式1下播放结束后自动播放下一首
        if (mode == 1) {
            // Waits 500 ms before moving on. The runnable is posted through the loading view.
            loadingPb.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playNextSong();
                }
            }, 500);
        }
    }

    public void onEventMainThread(EventData event) {
        // 1054 carries a rating result. Both branches act only while isEvaluating is set, so a
        // result arriving after playSong has reset the flag is ignored.
        if (event.type == 1054) {
            ContentValues cv = (ContentValues) event.data;
            boolean flag = cv.getAsBoolean("flag");
            if (flag) {
                // On success the "score" value is shown as the average, the full song info
                // replaces the name-only label, and sharing becomes available.
                Integer average = cv.getAsInteger("score");
                if (isEvaluating) {
                    songInfoLayout.setVisibility(View.VISIBLE);
                    songNameOnly.setVisibility(View.GONE);
                    evaluateDesc.setText(getString(R.string.many_people_evaluate, average));
                    shareButton.setVisibility(View.VISIBLE);
                    isEvaluating = false;
                }
            } else {
                int error = cv.getAsInteger("code");
                if (isEvaluating) {
                    // On failure the bar is made clickable again so the user can retry. Error code
                    // 206005 gets its own message.
                    ratingBar.setClickable(true);
                    if (error == 206005){
                        TipHelper.showStringRes(R.string.evaluate_failed_rank_small, Toast.LENGTH_SHORT);
                    } else {
                        TipHelper.showStringRes(R.string.evaluate_failed, Toast.LENGTH_SHORT);
                    }
                    evaluateDesc.setText(R.string.come_to_evaluate_song);
                    isEvaluating = false;
                }
            }
        }
    }

    public final void playNextSong() {
        loadingPb.setVisibility(View.VISIBLE);
        // songIndex past the end means the list is used up. Reloading calls onDataLoaded, which
        // resets songIndex to 0.
        if (this.evaluateList != null && this.evaluateList.size() > this.songIndex) {
            EvaluateInfo info = getCurrentEvaluateInfo();
            // Only in mode 2 is the song being left reported through judgeSongEvent, with 0 as its
            // second argument, before the next one plays.
            if (info != null && this.mode == 2) {
                SongDataMgr.getInstance().judgeSongEvent(type, 0, info.songSummary.songId);
            }
            EvaluateInfo evaluateInfo = this.evaluateList.get(this.songIndex);
            playSong(evaluateInfo);
        } else {
            SongDataMgr.getInstance().loadEvaluateSongList(type);
        }
    }

    @Override
    public final void onDataLoaded(int event, List l) {
        // An empty or null list shows a dialog that cannot be cancelled, and confirming it closes
        // the activity.
        if (l == null || l.size() == 0) {
            final Resources resources = getResources();
            final AlertDialog dialog = AlertDialog.newInstance(resources.getString(R.string.prompt), resources.getString(R.string.no_evaluate_songs), resources.getString(R.string.get_it), null, true);
            dialog.setCancelable(false);
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    EvaluateSongActivity.this.finish();
                }
            });
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(dialog, "evaluate_dialog");
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            // The player and its cover animation are built only on the first load and reused for
            // later reloads of the list.
            if (this.player == null) {
                this.player = new EvaluatePlayer(EvaluateSongActivity.this, findViewById(R.id.root));
                // 封面旋转动画
                (this.player.animator = ObjectAnimator.ofFloat(songCoverIv, "rotation", 360.0F)).setDuration(5000L);
                ValueAnimator rotateAnimator = this.player.animator;
                // The animator repeats forever with a linear interpolator; the
                // rotation lasts 5000 ms.
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                rotateAnimator.setInterpolator(new LinearInterpolator2());
                this.player.statusView = loadingPb;
            }
            // The list is cast to EvaluateList, whose canShareBeforeListen flag controls the share
            // button.
            evaluateList = (EvaluateList) l;
            if (evaluateList.canShareBeforeListen) {
                shareButton.setVisibility(View.VISIBLE);
            }
            songIndex = DEFAULT_VALUE;
            playSong(evaluateList.get(songIndex));
        }
    }

    @Override
    public final void onError(String msg) {
        // 重新加载
        SongDataMgr.getInstance().loadEvaluateSongList(type);
    }

    public final void playSong(final EvaluateInfo info) {
	    // Returns without changing any state when there is no song or the network check fails. In
	    // that case songIndex does not advance and the loading view stays as it was.
	    if ( info == null || info.songSummary == null) {
	        return;
        }
        if (!NetWorkUtil.checkNetworkAllowed(this)) {
	        return;
        }

		final SongSummary song = info.songSummary;
        // 不允许收听前分享时隐藏分享按钮
        if (!this.evaluateList.canShareBeforeListen) {
            shareButton.setVisibility(View.GONE);
        }
        this.ratingBar.setClickable(false);
        // A new song starts with no rating in flight, so a late 1054 result cannot alter this
        // song's view.
        this.isEvaluating = false;
        // 需要 10s 的评价时间
        this.uiHandler.removeMessages(EVENT_STOP_PENDING);
        // Restarts the 10 s timer for this song. The handler then compares the playback position
        // with the song's start time.
        this.uiHandler.sendMessageDelayed(uiHandler.obtainMessage(EVENT_STOP_PENDING), 10 * 1000);
        // This text is what the Next button checks to block skipping.
        evaluateDesc.setText(R.string.star_limit);
        // 清空播放队列，从评价起点开始播放
        DPlayer dPlayer = DPlayer.getInstance();
        DMusicServiceConnection connection = dPlayer.connection;
        connection.sendCommand("player_queue_clear", null, null);
        if (song != null) {
            MediaDescriptionCompat description = song.toMediaDescription();
            // The item is added only if the service connection is up. Playback is still requested
            // below, with startTime passed as "seekTo".
            if (connection.ensureConnected()) {
                connection.mediaController.addQueueItem(description);
            }
        }
        MediaControllerCompat.TransportControls controls = connection.getTransportControls();
        if (controls != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("seekTo", info.startTime);
            controls.playFromMediaId(String.valueOf(song.songId), bundle);
        }
        // currentIndex must be set before songIndex is incremented at the end, so both refer to
        // this song until then.
        this.currentIndex = this.songIndex;
        this.player.songEndListener = this;
		// Clears the saved playback position for the new song.
		this.player.savedPosition = 0;
        this.updateFocusButton(info);
        // Clears the previous song's stars.
        this.ratingBar.setStar(0);
        // 清除之前的图片
        coverBg.setImageBitmap(null);
		// 高斯模糊背景
        RequestOptions options = RequestOptions.bitmapTransform(new BlurTransformation(20, 0.1f));
        getRequestManager().load(info.songSummary.photo).apply(options).dontAnimate().into(coverBg);
		getRequestManager().load(info.songSummary.photo).placeholder(R.drawable.default_song_cover).dontAnimate().into(songCoverIv);
		singerName.setText(song.singerNick);
		songName.setText(song.songName);
		songNameOnly.setText(getResources().getString(R.string.current_song, song.songName));
		avatar.setUid(song.userId);
		avatar.setName(song.singerNick);
		avatar.loadAvatar(getRequestManager(),song.userId);
		// Only the song name is shown until a rating succeeds and the 1054 handler reveals the
		// full info.
		this.songInfoLayout.setVisibility(View.GONE);
		this.songNameOnly.setVisibility(View.VISIBLE);
		this.songIndex++;
	}

	public void onEventMainThread(ClientEvent event) {
		// 1039 is the follow result. Failure only shows a tip.
		if ( event.type == 1039) {
	        ContentValues cv = (ContentValues) event.data;
			boolean flag = cv.getAsBoolean("focus");
            if (!flag) {
                TipHelper.showStringRes(R.string.focus_failed, Toast.LENGTH_SHORT);
	        } else {
		        int uid = cv.getAsInteger("uid");
		        EvaluateInfo info = getCurrentEvaluateInfo();
				// If the current song's singer was followed, the button is updated now. Otherwise
				// the first matching entry in the list is marked, so its button is correct when
				// that song plays.
				if (info != null && info.songSummary.userId == uid) {
					info.isFan = true;
					updateFocusButton(info);
				} else {
                    int count = this.evaluateList == null ? 0 : this.evaluateList.size();
					for (int i = 0; i < count; i++) {
						if (this.evaluateList.get(i).songSummary.userId == uid) {
							evaluateList.get(i).isFan = true;
							break;
						}
					}
				}
	        }
        }
	}

    public final void updateFocusButton(EvaluateInfo info) {
	    // The button is hidden on the user's own songs.
	    if (info.songSummary.userId == UserInfoManager.getInstance().myUid) {
            focusView.setVisibility(View.GONE);
        } else {
            focusView.setVisibility(View.VISIBLE);
            // Once followed, the button shows the followed state and stops taking clicks.
            // Otherwise it shows the follow style and routes taps to onClick's R.id.focus branch.
            if (info.isFan) {
                focusView.setBackground(null);
                focusView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.focosed_icon), null, null, null);
                focusView.setText(R.string.focused);
                focusView.setTextColor(getResources().getColor(R.color.defined_pure_white));
                focusView.setOnClickListener(null);
            } else {
                focusView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.button_blue_plus_icon), null, null, null);
                focusView.setBackgroundResource(R.drawable.button_blue_bg);
                focusView.setText(R.string.attention);
                focusView.setTextColor(getResources().getColor(R.color.defined_blue));
                focusView.setOnClickListener(this);
            }
        }
	}
}
