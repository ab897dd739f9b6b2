/*
 * Plays recommended songs and shows the current one with its cover, lyrics, owner and
 * follow/favorite state. It acts as the view for a SongRecommendPresenter. initContent wires the
 * presenter to SongDataMgr's collect replies, EventBus, MusicBox and a MediaChangeObserver. It
 * then builds the views, hands the cover animator, lyric view and progress bar to a
 * RecommendMusicController, and calls presenter.start last. Clicks send skip commands to DPlayer,
 * collect or follow requests, or open the playing list or the work screen. The presenter calls
 * back into setFavoriteState, updateFocusButton and showProgress. If MusicBox has no current
 * command, MusicBoxActivity is opened for a result and the screen closes if still none is chosen.
 */
package com.obtalin.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.alravex.dplayer.DPlayer;

import com.http.volley.DataFilter;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.component.AvatarView;
import com.obtalin.component.CircleImageView;
import com.obtalin.controller.LoginController;
import com.obtalin.controller.RecommendMusicController;
import com.obtalin.controller.SongRecommendContact;
import com.obtalin.controller.SongRecommendPresenter;
import com.obtalin.controller.MediaChangeObserver;
import com.obtalin.dialog.PlayingSongListDialog;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.SongSummary;
import com.obtalin.musicbox.MusicBox;
import com.obtalin.musicbox.MusicBoxActivity;
import com.obtalin.musicbox.MusicBoxCmd;
import com.obtalin.songlyric.LyricView;
import com.obtalin.util.NetWorkUtil;
import com.obtalin.util.ResUtils;
import com.obtalin.util.TipHelper;

import de.greenrobot.event.EventBus;

public class SongRecommendActivity extends BaseActivity implements View.OnClickListener,
        SongRecommendContact.View, View.OnTouchListener {
    public SongRecommendPresenter presenter;

    public TextView singerName;
    public TextView songName;
    public AvatarView avatarView;
    public CircleImageView coverImage;
    public TextView focusButton;
    public ImageView blurImage;
    public ProgressBar progressBar;
    public RelativeLayout infoLayout;
    public LyricView lyricView;
    public ImageView favoriteButton;
    public RecommendMusicController musicController;

    public final int requestCode = 200;
    /**
     * Both icons get their bounds once here because setCompoundDrawables, unlike the
     * intrinsic-bounds variant, draws with the drawable's existing bounds.
     */
    public Drawable focusIcon, plusIcon;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_song_recommend);
        presenter = new SongRecommendPresenter();
        // The observer, activity and managers are all set on the presenter before start is called
        // at the end of initContent.
        presenter.mediaObserver = new MediaChangeObserver(presenter);
        presenter.activity = this;
        SongDataMgr dataMgr = presenter.dataMgr = SongDataMgr.getInstance();
        // A single filter covers collect.add, collect.status and collect.del, so the presenter
        // gets the replies to all three favorite commands.
        DataFilter filter = new DataFilter("collect.add");
        filter.addCmd("collect.status");
        filter.addCmd("collect.del");
        dataMgr.registerListener(presenter, filter);
        presenter.songDataMgr = SongDataMgr.getInstance();
        EventBus.getDefault().register(presenter);
        MusicBox box = MusicBox.getInstance();
        presenter.musicBox = box;
        box.addListener(presenter);
        MusicBoxCmd cmd = box.currentCmd;
        if (cmd != null) {
            setTitle(cmd.title);
        }
        // With no current command there is nothing to play, so the user is sent to pick a list,
        // and onActivityResult checks the outcome under code 136.
        if (cmd == null) {
            // 没有歌单时先去选择
            Intent intent = new Intent();
            intent.setClass(this, MusicBoxActivity.class);
            startActivityForResult(intent, 136);
        }

        plusIcon = getResources().getDrawable(R.drawable.button_blue_plus_icon);
        plusIcon.setBounds(0, 0, plusIcon.getIntrinsicWidth(), plusIcon.getIntrinsicHeight());
        // 获取已关注图标并指定绘制边界大小
        focusIcon = getResources().getDrawable(R.drawable.focus_true);
        focusIcon.setBounds(0, 0, focusIcon.getIntrinsicWidth(), focusIcon.getIntrinsicHeight());

        ImageView canvas = (ImageView) findViewById(R.id.img_canvas);
        canvas.setBackgroundColor(Color.BLACK);
        // Alpha 50 out of 255 makes the black backdrop only slightly darken what lies under it.
        canvas.getBackground().setAlpha(50);
        findViewById(R.id.action_bar).setBackgroundColor(Color.TRANSPARENT);

        String title = getString(R.string.song_recommend_title);
        ((TextView) findViewById(R.id.action_title)).setText(title);
        TextView rightAction = (TextView) findViewById(R.id.action_right);
        rightAction.setVisibility(View.VISIBLE);
        rightAction.setText(R.string.music_box_change_songs_list);
        // This opens the picker without a result code; onResume refreshes the title when the user
        // returns.
        rightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SongRecommendActivity.this, MusicBoxActivity.class);
                startActivity(intent);
            }
        });

        singerName = (TextView) findViewById(R.id.tv_singer_name);
        songName = (TextView) findViewById(R.id.tv_song_name);
        avatarView = (AvatarView) findViewById(R.id.avatar);
        coverImage = (CircleImageView) findViewById(R.id.song_cover_iv);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        focusButton = (TextView) findViewById(R.id.tv_focus);

        infoLayout = (RelativeLayout) findViewById(R.id.rl_infos);
        infoLayout.setVisibility(View.INVISIBLE);

        lyricView = (LyricView) findViewById(R.id.lyric_view);
        lyricView.setDrawByWord(false);
        lyricView.setColors(Color.WHITE, false);
        favoriteButton = (ImageView) findViewById(R.id.img_favorites);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        int[] ids = {
                R.id.img_previous,
                R.id.img_next,
                R.id.img_favorites,
                R.id.img_list,
                R.id.tv_focus,
                R.id.song_cover_iv
        };

        View view;
        for (int id : ids) {
            view = findViewById(id);
            // The null check means ids that are absent from the layout are skipped instead of
            // throwing.
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        musicController = new RecommendMusicController(this, findViewById(R.id.ll_base));
        // 封面旋转动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(coverImage, "rotation", new float[]{0.0F, 359.0F});
        // The controller receives the animator but does not start it here; the controller owns
        // starting and stopping the rotation.
        musicController.rotateAnimator = animator;
        animator.setDuration(8000L);
        // Repeating forever with the linear interpolator, the cover turns steadily at one turn
        // every 8 seconds.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        musicController.lyricView = lyricView;
        musicController.progressBar = progressBar;
        // start runs last because the presenter may call back into the views and controller set up
        // above.
        presenter.start();
    }

    @Override
    public final void releaseData() {
        if (musicController != null) {
            musicController.release();
        }
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 136) {
            // This closes the screen if the user returned from the picker without choosing a list.
            if (MusicBox.getInstance().currentCmd == null) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when there is no presenter.
        if (presenter == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.img_list) {
            // 点播列表
            FragmentManager fragmentManager = getSupportFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putString("P_TITLE", ResUtils.getString(R.string.now_playing));
            PlayingSongListDialog dialog = new PlayingSongListDialog();
            dialog.setArguments(bundle);
            dialog.show(fragmentManager, "PlayingSongListDialog");
        } else if (id == R.id.img_favorites) {
            // 收藏
            boolean isFavorite = false;
            // The favorite state is read from the tag that setFavoriteState writes; no tag counts
            // as not favorite, so the click sends collect.add.
            Object tag = v.getTag();
            if (tag != null) {
                isFavorite = (boolean) tag;
            }
            SongDataMgr dataMgr = presenter.dataMgr;
            // The request goes ahead only when showLoginDialogIfNeeded returns false; a null
            // current song sends nothing.
            if (!LoginController.getInstance().showLoginDialogIfNeeded()) {
                SongSummary summary = presenter.getCurrentSong();
                if (summary != null) {
                    if (!isFavorite) {
                        dataMgr.request(null, "collect.add",
                                new String[]{"cmd", "collect.add", "id", String.valueOf(summary.songId)});
                    } else {
                        dataMgr.request(null, "collect.del",
                                new String[]{"cmd", "collect.del", "id", String.valueOf(summary.songId)});
                    }
                }
            }
        } else if (id == R.id.img_previous) {
            MediaControllerCompat.TransportControls controls = DPlayer.getInstance().connection.getTransportControls();
            // The transport controls may be null, and the skip is then silently dropped.
            if (controls != null) {
                controls.skipToPrevious();
            }
        } else if (id == R.id.img_next) {
            MediaControllerCompat.TransportControls controls = DPlayer.getInstance().connection.getTransportControls();
            if (controls != null) {
                controls.skipToNext();
            }
        } else if (id == R.id.tv_focus) {
            if (!LoginController.getInstance().showLoginDialogIfNeeded()) {
                SongSummary summary = presenter.getCurrentSong();
                // The follow request is attempted when there is no current song or the user is not
                // yet a fan; the song is read again, and a null result stops there.
                if (summary == null ? true : !summary.isFan) {
                    SongSummary current = presenter.getCurrentSong();
                    if (current != null) {
                        int uid = current.userId;
                        // 不能关注自己
                        if (uid == AppData.instance.tokenInfo.uid) {
                            TipHelper.showStringRes(R.string.server_error_205012, Toast.LENGTH_SHORT);
                        } else {
                            presenter.songDataMgr.addFocus(uid);
                        }
                    }
                }
            }
        } else if (id == R.id.song_cover_iv) {
            if (NetWorkUtil.checkNetworkAllowed(ActivityManager.getInstance().getTopActivity())) {
                SongSummary summary = presenter.getCurrentSong();
                if (summary != null) {
                    Context context = presenter.activity;
                    Intent intent = new Intent(context, WorkActivity.class);
                    intent.putExtra("HasMoreData", false);
                    intent.putExtra("FromType", 8);
                    DPlayer player = DPlayer.getInstance();
                    // If DPlayer is already playing this song, WorkActivity opens as is. Otherwise
                    // the MusicBox queue is started at this song and the song is passed as the
                    // "info" extra.
                    if (player.isCurrentSong(summary.songId)) {
                        context.startActivity(intent);
                    } else {
                        player.playQueue(presenter.musicBox.songs, summary);
                        intent.putExtra("info", summary);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent restarts the presenter so it reloads for the current song.
        presenter.start();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The title is refreshed because the user may have switched lists in MusicBoxActivity.
        MusicBoxCmd cmd = MusicBox.getInstance().currentCmd;
        if (cmd != null) {
            setTitle(cmd.title);
        }
    }

    public final void setFavoriteState(boolean isFavorite) {
        // 通知控件刷新
        favoriteButton.setEnabled(true);
        if (isFavorite) {
            favoriteButton.setImageResource(R.drawable.collected);
            favoriteButton.setTag(true);
        } else {
            favoriteButton.setImageResource(R.drawable.menu_favorites);
            favoriteButton.setTag(false);
        }
    }

    public final void updateFocusButton() {
        // The button is re-enabled even when there is no presenter; the style changes only when a
        // presenter exists.
        focusButton.setEnabled(true);
        if (presenter != null) {
            boolean isFocus = false;
            SongSummary summary = presenter.getCurrentSong();
            if (summary != null) {
                isFocus = summary.isFan;
            }
            // Followed uses the check icon, white text and no background; otherwise the plus icon,
            // blue text and a blue background are used.
            if (isFocus) {
                focusButton.setText(getString(R.string.focused));
                focusButton.setBackground(null);
                focusButton.setTextColor(getResources().getColor(R.color.defined_pure_white));
                focusButton.setCompoundDrawables(focusIcon, null, null, null);
            } else {
                focusButton.setText(getString(R.string.attention));
                focusButton.setBackgroundResource(R.drawable.button_blue_bg);
                focusButton.setTextColor(getResources().getColor(R.color.defined_blue));
                focusButton.setCompoundDrawables(plusIcon, null, null, null);
            }
        }
    }

    // 显示或隐藏加载进度
    public final void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch event on any view this listener is attached to.
        return true;
    }
}
