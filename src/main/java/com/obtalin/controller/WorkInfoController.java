/*
 * Runs the song detail screen. It binds a SongSummary onto the activity's views, fires that song's
 * requests through SongDataMgr, and renders each reply in onSuccess or onError, which branch on
 * the "cmd" value parsed back out of the request key. Shared fields tie the steps together:
 * commentPage, loadingComment, noMoreComments and replyCommentId drive comment paging;
 * clickedCommentPos targets deletes; judgeList and judgeIndex drive the judge carousel;
 * isFollowing and collected mirror server state. The constructor registers for its commands before
 * bindSong fires any request, then builds the comment input overlay. bindSong can be called again
 * to switch songs. Gift data is drawn from cache first and then replaced by the network reply,
 * which is written back to the cache.
 */
package com.obtalin.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.alravex.utils.FaceSpanDecoder;
import app.alravex.utils.MessageSpanDecoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.http.HttpJsonResponse;
import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.http.volley.parser.PraisePeopleParser;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.obtalin.AppApplication;
import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.activity.FansActivity;
import com.obtalin.activity.GiftGivingListActivity;
import com.obtalin.activity.WorkActivity;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.adapter.CommentAdapter;
import com.obtalin.adapter.OnRecyclerItemClickListener;
import com.obtalin.component.AvatarPlusView;
import com.obtalin.component.AvatarView;
import com.obtalin.component.DividerItemDecoration;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.component.MaxLinearLayout;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.dialog.GiftGivingDialog;
import com.obtalin.dialog.RecommendDialog;
import com.obtalin.event.ClientEvent;
import com.obtalin.event.EventData;
import com.obtalin.event.ShowEvent;
import com.obtalin.family.utils.LevelHelper;
import com.obtalin.im.fragments.AttenDialogFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.GoogleAnalyticsManager;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.CommentInfo;
import com.obtalin.model.PhotoInfo;
import com.obtalin.model.SongSummary;
import com.obtalin.model.TokenInfo;
import com.obtalin.model.UserInfo;
import com.obtalin.model.gson.GiftPeopleDataInfo;
import com.obtalin.model.gson.GiftPeopleInfo;
import com.obtalin.model.gson.JudgeInfo;
import com.obtalin.util.ImageUtil;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.RedWalletView;
import com.obtalin.util.ResUtils;
import com.obtalin.util.ServerReply;
import com.obtalin.util.ShareUtils;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.StrCacheManager;
import com.obtalin.util.TimeFormatHelper;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.tencent.mmkv.MMKV;
import com.utils.FinityItemLayout;
import com.utils.GsonTools;
import com.utils.ImageAndTextCell;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles data loading and display for WorkActivity.
 */
public class WorkInfoController extends BaseController implements
        View.OnClickListener, SongDataMgr.DataListener, OnRecyclerItemClickListener,
        UserInfoManager.OnUserInfoUpdateListener, SimpleInputController.Listener {

    /**
     * Song currently bound; bindSong replaces it. Several handlers compare its songId with the
     * "song" parameter of a reply so that replies for an earlier song are dropped.
     */
    public SongSummary song;
    public WorkActivity activity;
    /**
     * Captured once at construction. Comment ownership checks in onItemClick and onItemLongClick
     * read its uid, while the more-actions button and bindUserInfo compare against
     * userInfoManager.myUid instead.
     */
    public final UserInfo myInfo = UserInfoManager.getInstance().getMyInfo();

    public TextView commentCountView;
    public TextView commentCountView2;
    public TextView praiseView;
    public TextView heardCountView;
    public TextView praiseCountView;
    public TextView focusView;
    public TextView descView;
    public TextView moreArrowView;
    public TextView giftTotalView;
    public RedWalletView redWalletView;
    /**
     * Cell renderer handed to giftPeoplesLayout.setDataSource. bindSong rebuilds it each time, so
     * its text color comes from the last bindSong call.
     */
    public ImageAndTextCell<GiftPeopleInfo> giftCell;
    /**
     * Number of gift avatar slots, set to 7 in bindSong. It is also the threshold for the "more"
     * arrow: a gift list of 7 or more entries reveals the arrow, and 6 entries keep it hidden.
     */
    public int giftShowCount;
    /**
     * Set from UserInfo.isFan in bindUserInfo and set to true on a matching user.addFocus reply.
     * While true, tapping the follow button opens a private chat instead of sending another follow
     * request.
     */
    public boolean isFollowing;
    /**
     * 点击了哪条评论，删除的时候要用到
     */
    public int clickedCommentPos = -1;

    public TextView nameView2;
    public AvatarPlusView avatarView1;
    public AvatarPlusView avatarView2;
    public ImageView levelIcon;
    public ImageView popularityIcon;
    public LinearLayout giftGivingLayout;
    public FinityItemLayout giftPeoplesLayout;
    /**
     * Mirrors the server's favorite state. collect.status, collect.add and collect.del update it,
     * and each of them posts it on the EventBus so other views can follow.
     */
    public boolean collected;
    public AlertDialog actionDialog;
    /**
     * Last parsed gift reply, or null until one succeeds. The "more" arrow opens the gift list
     * only when this is non-null, because the list screen receives its data object.
     */
    public GiftPeopleDataInfo giftDataInfo;
    /**
     * Millisecond time compared with the clock when a red packet result arrives. Results are held
     * back until 2000 ms after this moment.
     */
    public long openRedPacketTime;
    /**
     * Partner of a chorus song. It is filled from the user cache in bindSong, or later in
     * onUserInfoUpdated when the partner's info arrives.
     */
    public UserInfo chorusUser;
    /**
     * True while the user is actively asking about judge recommendation. Only then are
     * judge._checkJudgeUser errors and results shown as toasts or dialogs. Each reply path that
     * reaches its end resets it to false.
     */
    public boolean checkingJudgeUser;
    /**
     * Read from the "objCheck" field of judge._checkJudgeUser and forwarded unchanged to
     * RecommendDialog.
     */
    public boolean objCheck;
    public boolean released;
    public final StrCacheManager cacheManager;
    public final ImageSwitcher photoSwitcherView;
    /**
     * Rotates the singer's photos at 3000 ms intervals. bindUserInfo refills its URL list and
     * restarts it when the singer changes.
     */
    public final PhotoSwitcher photoSwitcher;
    public final PlayMusicController playMusicController;

    /**
     * Progress dialog for a visibility change. Both the success and the error branch of
     * song.changSongShow dismiss it with dismissAllowingStateLoss and null it, so a second
     * dismissal cannot happen.
     */
    public AlertLoadingDialog loadingDialog;

    //作品评论列表
    public View commentButtonView;
    public RecyclerView commentListView;
    /**
     * Recreated on every bindSong, so comments from a previous song never mix with the new one.
     */
    public CommentAdapter commentAdapter;
    public View emptyTipsLayout;
    /**
     * Index of the next comment page to ask for. bindSong resets it to 0, and a listComment reply
     * increments it only when that page brought at least one comment.
     */
    public int commentPage = 0;
    public MaxLinearLayout praisePeoplesLayout;  //赞的人
    //推荐裁判
    public RelativeLayout judgeRecommendLayout;
    public TextView judgeHintView;
    public TextView judgeContentView;
    public LinearLayout avatarLayout1;
    public LinearLayout avatarLayout2;
    public LinearLayout avatarLayout3;
    public ImageView judgeBubbleArrow;

    /**
     * Shared request manager. Every request and reply for this screen passes through it and comes
     * back in onSuccess or onError.
     */
    public final SongDataMgr songDataMgr;
    /**
     * Built once with emoji (face) decoding and shared with each new CommentAdapter, so comment
     * text renders emoji at the small-font line height.
     */
    public final MessageSpanDecoder messageDecoder;
    public final SimpleInputController inputController;
    public final UserInfoManager userInfoManager;
    /**
     * Every listComment reply path resets this to false, including the error path and the
     * empty-data path, so a failed page does not block the next load.
     */
    public boolean loadingComment = false; //是否正在加载最新评论列表
    public boolean noMoreComments = false; //是否还有更多评论
    /**
     * Id of a comment prepended by comment._checkComment. A page-0 reply keeps the list when it
     * holds only this comment instead of wiping it.
     */
    public long replyCommentId = 0;

    /**
     * Page size for comments and for the gift request. A comment page shorter than 20 marks the
     * end of the list.
     */
    public final int pageSize = 20;

    /**
     * Judges returned by judge.getInfoBySongId. It is null until then, and the runnable and
     * showNextJudge index into it.
     */
    public List<JudgeInfo> judgeList;
    public int judgeIndex = -1; //当前显示的裁判的位置
    /**
     * When true the carousel runnable does nothing. A successful judge list sets it back to false.
     */
    public boolean judgeSwitchPaused;
    /**
     * Bound to the main looper so that carousel steps run on the UI thread regardless of which
     * thread posts them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One carousel step: advances judgeIndex and wraps to 0 past the last judge, so with 3 judges
     * the index runs 0, 1, 2, 0. It does not repost itself, so each step needs its own post.
     */
    public final Runnable judgeSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            if (judgeSwitchPaused) {
                return;
            }
            if (judgeIndex < judgeList.size() - 1) {
                judgeIndex++;
            } else {
                judgeIndex = 0;
            }
            showNextJudge();
            judgeList.size();
        }
    };

    // 检查结果：0=还未检查，1=check 为 true，2=check 为 false
    public int judgeCheckState = 0;
    /**
     * Judge quota from the "num" field, or -1 when absent. When the check flag is true and this is
     * 0 or less, the user gets error 211003 instead of the recommend dialog.
     */
    public int judgeNum = -1;

    /**
     * Order matters: the listener is registered before bindSong so that replies to the requests
     * bindSong sends reach this controller, and the input overlay is added after the song views
     * are bound.
     */
    public WorkInfoController(WorkActivity activity, SongSummary song, PlayMusicController playMusicController) {
        LogUtils.logPrint("WorkInfoController", "WorkInfoController construct()");

        this.cacheManager = StrCacheManager.getInstance(activity);

        // Font metrics are taken from a Paint at the small_font size so that decoded emoji spans
        // line up with comment text of that size.
        int messageFontSize = activity.getResources().getDimensionPixelSize(R.dimen.small_font);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(messageFontSize);
        MessageSpanDecoder.Builder messageSpanDecoderBuilder
                = new MessageSpanDecoder.Builder(paint.getFontMetricsInt());
        FaceSpanDecoder faceSpanDecoder = new FaceSpanDecoder();
        messageSpanDecoderBuilder.spanDecoders.add(faceSpanDecoder);
        messageDecoder = messageSpanDecoderBuilder.build();

        this.activity = activity;
        // The switcher view is looked up once here and kept across rebinds. bindSong only toggles
        // its visibility.
        photoSwitcherView = (ImageSwitcher) activity.findViewById(R.id.photo_switcher);
        photoSwitcher = new PhotoSwitcher(activity, photoSwitcherView);
        // 设置图片切换的时间间隔
        photoSwitcher.intervalMs = 3000L;
        this.playMusicController = playMusicController;
        songDataMgr = SongDataMgr.getInstance();
        userInfoManager = UserInfoManager.getInstance();
        // Makes onUserInfoUpdated receive user info refreshes, which fill in the singer and chorus
        // partner after asynchronous loads.
        userInfoManager.addListener(this);

        // Commands this controller registers for. The branches in onSuccess and onError use these
        // same names, and a new command must be added both here and there.
        DataFilter filter = new DataFilter();
        ArrayList<String> cmds = filter.cmds;
        cmds.add("collect.status");
        cmds.add("praise.myPraiseStatus");
        cmds.add("collect.add");
        cmds.add("song._getChorusMelody");
        cmds.add("user.addFocus");
        cmds.add("praise.addPraise");
        cmds.add("comment.delComment");
        cmds.add("collect.del");
        cmds.add("comment.listComment");
        cmds.add("praise._getPraisePeople");
        cmds.add("comment.addComment");
        cmds.add("judge._checkJudgeUser");
        cmds.add("judge.getInfoBySongId");
        cmds.add("tool._getSongGainData");
        cmds.add("redpacket.openRedpacket");
        cmds.add("comment.delSongComment");
        cmds.add("song.changSongShow");
        cmds.add("coin.shareAddCoin");
        cmds.add("song.setTopSong");
        filter.addCmd("comment._checkComment");
        songDataMgr.registerListener(this, filter);

        // Binds the initial song, which sends its first wave of requests. The comment input below
        // does not depend on it.
        bindSong(activity, song);

        // 评论框
        SimpleInputController controller = new SimpleInputController();
        controller.maxLength = 40;
        controller.activity = activity;
        View emptyView = null;
        // The input layout is inflated without a parent and added on top of the whole content view
        // at full size, so it can overlay the screen when the keyboard opens.
        View rootView = View.inflate(activity, R.layout.input_layout, null);
        controller.rootLayout = rootView;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each view lookup is guarded against a null root. A missing send button or empty view
        // simply gets no click listener.
        controller.emojiPanel = rootView != null ? rootView.findViewById(R.id.chat_bar_layout) : null;
        controller.inputEditText = (EditText) (rootView != null ? rootView.findViewById(R.id.inputField) : null);
        View sendView;
        if (rootView != null) {
            sendView = rootView.findViewById(R.id.live_chat_send_msg);
        } else {
            sendView = null;
        }
        if (sendView != null) {
            sendView.setOnClickListener(controller);
        }
        controller.sendButton = (Button) sendView;
        if (rootView != null) {
            emptyView = rootView.findViewById(R.id.empty_view);
        }
        if (emptyView != null) {
            emptyView.setOnClickListener(controller);
        }
        // The full-screen empty view serves as the extra panel. showCommentInput makes it visible
        // together with the emoji panel, and its clicks go to the input controller.
        controller.extraPanel = emptyView;
        controller.emojiController = new SimpleInputEmojiController(controller, activity, rootView,
                rootView.findViewById(R.id.emoji_layout));
        // The controller watches text changes, which is where its length limit can be applied.
        controller.inputEditText.addTextChangedListener(controller);
        controller.navGapView = rootView.findViewById(R.id.chat_bottom_nav_gap_view);
        // Window insets are forwarded to the input controller, which holds navGapView for the
        // bottom navigation gap.
        activity.addInsetsListener(controller);
        inputController = controller;
        // The maximum input length is 100; this value replaces the 40 set when the controller was
        // created.
        inputController.maxLength = 100;
    }

    /**
     * Rebinds every view on the screen to the given song and sends its requests: comments page 0,
     * praise status, the first 10 praisers, favorite status, the judge list, the judge check and
     * gift data. It resets commentPage, clears the old adapter, and adds a fresh item decoration
     * and scroll listener to the comment list.
     */
    public final void bindSong(WorkActivity activity, SongSummary song) {
        this.song = song;
        LogUtils.logPrint("WorkInfoController", "init:" + this.song.songName);
        this.activity = activity;
        commentPage = 0;

        final RequestManager requestManager = Glide.with(activity);
        GiftPeopleListSet giftPeopleListSet = new GiftPeopleListSet();
        ImageAndTextCell<GiftPeopleInfo> giftCell = new ImageAndTextCell<>();
        giftCell.requestManager = requestManager;
        giftCell.controller = giftPeopleListSet;
        giftCell.textSize = 10.0F;
        giftCell.textColor = Color.WHITE;
        this.giftCell = giftCell;


        TextView redWalletView = (TextView) activity.findViewById(R.id.tv_red_wallet);
        // The red packet entry appears only when the song has a packet and at least one remains.
        // For example, hasPacket with packetNum 0 keeps it hidden.
        redWalletView.setVisibility(this.song.hasPacket && this.song.packetNum > 0 ? View.VISIBLE : View.GONE);

        giftGivingLayout = (LinearLayout) activity.findViewById(R.id.ll_gift_giving);
        // The gift section starts hidden and the "more" arrow invisible. handleSongGainResult
        // reveals them once a non-empty gift list arrives.
        giftGivingLayout.setVisibility(View.GONE);
        moreArrowView = (TextView) activity.findViewById(R.id.tv_more_arrow);
        moreArrowView.setVisibility(View.INVISIBLE);
        giftTotalView = (TextView) activity.findViewById(R.id.tv_total);
        this.redWalletView = (RedWalletView) activity.findViewById(R.id.red_wallet_view);
        giftShowCount = 7;
        // 显示礼物列表
        giftPeoplesLayout = (FinityItemLayout) activity.findViewById(R.id.gift_giving_peoples);
        // Layout of the gift row: giftShowCount slots, each 36 dp wide with 5 dp spacing, centered
        // vertically.
        giftPeoplesLayout.setChildCount(giftShowCount);
        giftPeoplesLayout.setItemWidth(Util.dpToPx(this.activity, 36));
        giftPeoplesLayout.setGravity(Gravity.CENTER_VERTICAL);
        giftPeoplesLayout.setSpacing(Util.dpToPx(activity, 5));
        this.giftCell.textColor = activity.getResources().getColor(R.color.defined_light_black);

        // active judge recommend
        judgeRecommendLayout = (RelativeLayout) activity.findViewById(R.id.rl_judge_recommend);
        // Hidden until judge.getInfoBySongId returns a non-empty list.
        judgeRecommendLayout.setVisibility(View.GONE);
        judgeHintView = (TextView) activity.findViewById(R.id.tv_judge_hint);
        judgeContentView = (TextView) activity.findViewById(R.id.tv_content);
        judgeContentView.setOnClickListener(this);
        avatarLayout1 = (LinearLayout) activity.findViewById(R.id.ll_avatar1);
        avatarLayout2 = (LinearLayout) activity.findViewById(R.id.ll_avatar2);
        avatarLayout3 = (LinearLayout) activity.findViewById(R.id.ll_avatar3);
        judgeBubbleArrow = (ImageView) activity.findViewById(R.id.img_bubble_arrow);

        levelIcon = (ImageView) activity.findViewById(R.id.work_play_info_level);
        levelIcon.setOnClickListener(this);

        popularityIcon = (ImageView) activity.findViewById(R.id.img_popularity);

        ImageView moreActionView = (ImageView) activity.findViewById(R.id.more_action_iv);
        // Only the song's owner sees the more-actions menu (edit, limit, top). For anyone else it
        // stays invisible but still takes layout space.
        moreActionView.setVisibility(this.song.userId == userInfoManager.myUid ? View.VISIBLE : View.INVISIBLE);
        moreActionView.setOnClickListener(this);

        TextView nameView1;
        // Chorus and solo songs use different view ids for the singer avatar and name, so
        // avatarView1 points to whichever set this song uses.
        if (this.song.isChorus) {
            avatarView1 = (AvatarPlusView) activity.findViewById(R.id.iv_icon1);
            nameView1 = (TextView) activity.findViewById(R.id.tv_name1);

            avatarView2 = (AvatarPlusView) activity.findViewById(R.id.iv_icon2);
            nameView2 = (TextView) activity.findViewById(R.id.tv_name2);

            // Without a chorus creator the second slot shows how many times the song was sung in
            // chorus. Otherwise it shows the partner, taken from the cache when present.
            if (this.song.chorusCreator <= 0) {
                nameView2.setText(activity.getString(R.string.chorus_much_times, this.song.chorusCount));
            } else {
                UserInfo userInfo = userInfoManager.getUserInfoOrRefresh(
                        this.song.partnerId, 0, false, true);
                if (userInfo != null) {
                    nameView2.setText(userInfo.nickname);
                    this.chorusUser = userInfo;
                }
                this.avatarView2.setUid(this.song.partnerId);
                final RequestManager glideRequest = Glide.with(this.activity);
                // When the partner is not cached yet, the avatar is loaded from the URL derived
                // from the partner id with no frame. onUserInfoUpdated later replaces both once
                // the info arrives.
                if (this.chorusUser != null) {
                    this.avatarView2.loadAvatar(glideRequest, this.chorusUser.head);
                    this.avatarView2.loadAvatarFrame(glideRequest, this.chorusUser.getAvatarName());
                } else {
                    this.avatarView2.uid = this.song.partnerId;
                    // Building the URL from the id may throw; the failure is only logged, leaving
                    // the avatar without an image.
                    try {
                        this.avatarView2.loadAvatar(glideRequest,
                                ImageUtil.getUserImageUrl(this.song.partnerId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.avatarView2.loadAvatarFrame(glideRequest, null);
                }

            }
        } else {
            avatarView1 = (AvatarPlusView) activity.findViewById(R.id.player_avatarview);
            nameView1 = (TextView) activity.findViewById(R.id.work_play_info_name);
        }

        nameView1.setText(this.song.singerNick);
        avatarView1.setUid(this.song.userId);
        avatarView1.setName(this.song.singerNick);

        // A single TextView variable is reused for several read-only fields; only the praise and
        // heard views are kept in fields.
        TextView T = (TextView) activity.findViewById(R.id.work_play_info_praise);
        T.setText(String.valueOf(this.song.praiseCount));
        praiseCountView = T;

        T = (TextView) activity.findViewById(R.id.work_play_info_heard);
        TextView T2 = (TextView) activity.findViewById(R.id.work_play_info_heard2);
        T.setText(String.valueOf(this.song.listenCount));
        // Both listen-count views show the same number. Only the first one is kept in
        // heardCountView.
        T2.setText(String.valueOf(this.song.listenCount));
        heardCountView = T;

        // 评论数量
        commentButtonView = activity.findViewById(R.id.work_play_comment);
        commentButtonView.setOnClickListener(this);
        commentCountView = (TextView) activity.findViewById(R.id.work_info_comm);
        commentCountView2 = (TextView) activity.findViewById(R.id.work_info_comm2);

        // 赞
        praiseView = (TextView) activity.findViewById(R.id.work_play_praise_tv);
        activity.findViewById(R.id.work_play_praise).setOnClickListener(this);
        Resources resources = this.activity.getResources();
        //防止没有获取到点赞状态,默认先显示可点赞的样式
        praiseView.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.nact_icn_praise), null, null);
        praiseView.setEnabled(true);
        praiseView.setText(R.string.praise);

        // 赞列表
        activity.findViewById(R.id.tv_more_praise).setOnClickListener(this);

        // 关注
        if (focusView == null) {
            focusView = (TextView) activity.findViewById(R.id.work_play_info_focus);
        }
        focusView.setOnClickListener(this);

        commentListView = (RecyclerView) activity.findViewById(R.id.list);
        commentListView.setLayoutManager(new LinearLayoutManagerEx(this.activity));
        commentListView.addItemDecoration(new DividerItemDecoration(this.activity,
                R.drawable.divider_line_comment));
        // Nested scrolling lets the comment list scroll together with its enclosing scroll
        // container.
        commentListView.setNestedScrollingEnabled(true);

        commentAdapter = new CommentAdapter(this.activity);
        commentAdapter.pageSize = this.activity.getResources().getColor(R.color.defined_red);
        // 设置评论列表适配器
        commentAdapter.spanDecoder = messageDecoder;
        commentAdapter.itemClickListener = this;
        // 设置评论列表底部提示语
        View footView = View.inflate(this.activity, R.layout.simple_nomore_foot, null);
        TextView loadingTV = (TextView) footView.findViewById(R.id.text);
        loadingTV.setText(R.string.loading_more);
        footView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        commentAdapter.footerView = footView;
        // 显示列表
        commentListView.setAdapter(commentAdapter);
        // Comment paging is driven from WorkInfoScrollListener, which receives this controller so
        // it can reach the paging fields.
        commentListView.addOnScrollListener(new WorkInfoScrollListener(this));

        // 点过赞的人
        praisePeoplesLayout = (MaxLinearLayout) activity.findViewById(R.id.work_play_info_praise_peoples);
        emptyTipsLayout = activity.findViewById(R.id.tips_layout);

        // 如果视频类型作品 隐藏图片轮播
        if (this.song.isVideo) {
            photoSwitcherView.setVisibility(View.GONE);
        } else {
            photoSwitcherView.setVisibility(View.VISIBLE);
        }

        // 设置底部导航栏的显示
        View bottomLayout = activity.findViewById(R.id.work_bottom_layout);
        if (!this.song.mp3Path.startsWith("http")) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        //默认显示评论区没有数据的提示
        TextView tipsTV = (TextView) emptyTipsLayout.findViewById(R.id.tips_info_tv);
        tipsTV.setText(R.string.tip_no_coment);

        Drawable defaultDrawable = activity.getResources().getDrawable(R.drawable.icon_happy_dv);
        tipsTV.setCompoundDrawablesWithIntrinsicBounds(null, defaultDrawable, null, null);
        TextView tipTextView = (TextView) emptyTipsLayout.findViewById(R.id.tips_action_tv);
        tipTextView.setVisibility(View.GONE);

        // 赠送礼物
        activity.findViewById(R.id.work_play_send_gift).setOnClickListener(this);

        // 歌曲描述
        descView = (TextView) activity.findViewById(R.id.work_play_info_des);
        descView.setText(this.song.desc);
        T = (TextView) activity.findViewById(R.id.work_play_info_publishtime);
        // 显示发布时间
        String time = TimeFormatHelper.instance.formatRelativeTime(this.song.createTime * 1000L, false);
        T.setText(time);

        // 显示设备信息
        T = (TextView) activity.findViewById(R.id.work_play_info_device);
        SongSummary ss = this.song;
        String device = ss.device;
        // Removes a repeated leading brand word from the device label. For "Maker Maker Phone 5"
        // the split gives "Maker" and "Maker Phone 5"; the second contains the first, so "Maker
        // Phone 5" is shown. A label without a space is shown as is.
        if (!TextUtils.isEmpty(device)) {
            if (device.contains(" ")) {
                String[] items = device.split(" ", 2);
                if (items.length > 1 && items[1].contains(items[0])) {
                    device = items[1];
                }
            }
        }
        T.setText(device);

        // Level icon and follow button stay hidden until bindUserInfo runs. When the cache returns
        // null here, onUserInfoUpdated binds the singer once the manager reports that uid.
        levelIcon.setVisibility(View.GONE);
        focusView.setVisibility(View.GONE);
        UserInfo userInfo = userInfoManager.getUserInfoOrRefresh(
                this.song.userId, 300, false, true);
        if (userInfo != null) {
            bindUserInfo(userInfo);
        }

        if (commentAdapter != null) {
            commentAdapter.clear();
        }
        LogUtils.logDebug("WorkInfoController", "songID:" + this.song.songId);

        // Page 0 request. The reply clears the adapter unless it holds only the comment located by
        // replyCommentId.
        songDataMgr.listComment(commentPage, this.song.songId);//请求评论数据
        songDataMgr.request(null, "praise.myPraiseStatus", "cmd", "praise.myPraiseStatus", "song", String.valueOf(this.song.songId));
        // 点赞圈用户
        songDataMgr.request(new PraisePeopleParser(), "praise._getPraisePeople",
                "cmd", "praise._getPraisePeople", "song", String.valueOf(this.song.songId),
                "page", String.valueOf(0), "qty", String.valueOf(10));

        songDataMgr.request(null, "collect.status", "cmd", "collect.status", "id", String.valueOf(this.song.songId));
        // 请求裁判打分推荐
        songDataMgr.request(null, "judge.getInfoBySongId",
                "cmd", "judge.getInfoBySongId", "id", String.valueOf(this.song.songId));
        // checkingJudgeUser is false at this point, so this reply only records judgeCheckState,
        // judgeNum and objCheck without showing anything.
        songDataMgr.request(null, "judge._checkJudgeUser",
                "cmd", "judge._checkJudgeUser", "uid", String.valueOf(this.song.userId));

        // Old praisers are removed and the count shows 0 until listComment returns the real total.
        praisePeoplesLayout.removeAllViews();
        updateCommentCount(0);

        // 礼物列表从缓存里读取，网络数据回来后会使用最新数据刷新
        String key = "GiftGivingPeopleList_" + this.song.songId;
        String response = cacheManager.get(key);
        if (!TextUtils.isEmpty(response)) {
            handleSongGainResult("tool._getSongGainData", response, true);
        }
        songDataMgr.getSongGainData(1, pageSize, this.song.songId);
    }

    /**
     * Handles every clickable view on the screen. It ignores clicks before a song is bound and
     * shows the login dialog instead of acting when login is needed, so every branch below
     * requires a logged-in user.
     */
    @Override
    public final void onClick(View v) {
        if (song == null) {
            return;
        }

        if (LoginController.getInstance().showLoginDialogIfNeeded()) {
            return;
        }

        int vid = v.getId();
        final SongDataMgr songDataMgr = this.songDataMgr;
        // Two ids share the follow action. Already following opens a chat with the singer;
        // otherwise a follow request is sent.
        if (vid == R.id.work_play_info_focus || vid == R.id.ktv_live_focus_tv) { // 关注
            if (isFollowing) {
                // 已关注时直接发私信
                IntentHelper.startChatActivity(song.userId, song.singerNick);
                GoogleAnalyticsManager.getInstance();
                return;
            }
            // The button stays disabled until the user.addFocus success branch re-enables it for
            // the matching uid.
            v.setEnabled(false);
            songDataMgr.addFocus(this.song.userId);
            GoogleAnalyticsManager.getInstance();
            NewUserTracker.track();
        } else if (vid == R.id.work_play_comment) {
            clickedCommentPos = -1;
            showCommentInput(null);
        } else if (vid == R.id.work_play_praise) {     // 赞歌曲
            NewUserTracker.track();
            // Pulse animation: the view scales from 1 to 1.3 over 300 ms, then back to 1 over 300
            // ms, 600 ms in all. The praise request is sent right away and does not wait for the
            // animation.
            PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f);
            PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f);
            ObjectAnimator endAnim = ObjectAnimator.ofPropertyValuesHolder(v, pvh1, pvh2);
            endAnim.setDuration(300L);
            pvh1 = PropertyValuesHolder.ofFloat("scaleX", 1.3f, 1f);
            pvh2 = PropertyValuesHolder.ofFloat("scaleY", 1.3f, 1f);
            ObjectAnimator startAnim = ObjectAnimator.ofPropertyValuesHolder(v, pvh1, pvh2);
            startAnim.setDuration(300L);

            AnimatorSet animSet = new AnimatorSet();
            animSet.play(endAnim).before(startAnim);
            animSet.start();
            songDataMgr.request(null, "praise.addPraise",
                    "cmd", "praise.addPraise", "song", String.valueOf(this.song.songId));
        } else if (vid == R.id.work_play_send_gift) {
            // Without a network connection the gift dialog is not opened, and no message is shown.
            if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                return;
            }
            if (LoginController.getInstance().showLoginDialogIfNeeded()) {
                return;
            }
            // 赠送礼物
            GiftGivingDialog dlg = GiftGivingDialog.newInstance(0, String.valueOf(this.song.songId), false);
            dlg.show(activity.getSupportFragmentManager(), null);
        } else if (vid == R.id.work_play_info_level) {
            IntentHelper.openLevelWebView();
        } else if (vid == R.id.more_action_iv) {
            String[] items;
            // A song already pinned (topTime > 0) offers "cancel top" as its third item, otherwise
            // "top". WorkInfoItemClickListener acts on the chosen index.
            if (song.topTime > 0) {
                items = new String[]{
                        activity.getResources().getString(R.string.song_edit),
                        activity.getResources().getString(R.string.modify_song_limit),
                        activity.getResources().getString(R.string.modify_song_cancel_top_song),
                };
            } else {
                items = new String[]{
                        activity.getResources().getString(R.string.song_edit),
                        activity.getResources().getString(R.string.modify_song_limit),
                        activity.getResources().getString(R.string.modify_song_top_song),
                };
            }
            AttenDialogFragment fragment = AttenDialogFragment.newInstance(items, song);
            fragment.itemClickListener = new WorkInfoItemClickListener(this);
            FragmentManager manager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // The menu fragment is added without a container. commitAllowingStateLoss keeps the
            // commit from throwing if the activity has already saved its state.
            transaction.add(fragment, "moreFragment");
            transaction.commitAllowingStateLoss();
        } else if (vid == R.id.tv_more_praise) {
            Intent intent = new Intent(activity, FansActivity.class);
            intent.putExtra("LIST_TYPE", 1);
            intent.putExtra("SONG_ID", this.song.songId);
            ActivityManager.startCurrentActivity(intent);
        } else if (vid == R.id.tv_more_arrow) {
            // Opens the full gift list only after gift data has loaded, passing the parsed data,
            // song id, original artist and page size 20.
            if (giftDataInfo != null) {
                Intent intent = new Intent(v.getContext(), GiftGivingListActivity.class);
                intent.putExtra("data", giftDataInfo.data);
                intent.putExtra("songId", song.songId);
                intent.putExtra("original", song.originalArtist);
                intent.putExtra("data_count", pageSize);
                ActivityManager.startCurrentActivity(intent);
            }
        } else if (vid == R.id.tv_content) {
            // Opens the profile of the judge shown in the bubble, guarded so that an index of -1
            // or one past the end does nothing.
            if (judgeList != null && judgeIndex != -1 && judgeIndex < judgeList.size()) {
                JudgeInfo judge = judgeList.get(judgeIndex);
                if (judge != null) {
                    IntentHelper.startUserInfoActivity(judge.judgeUid, null);
                }
            }
        }
    }

    /**
     * Error counterpart of onSuccess. The request key is parsed back into parameters and its "cmd"
     * value picks the handling. Unknown commands fall through to a generic error toast.
     */
    @Override
    public final void onError(String cmd, ResponseError error) {
        HashMap<String, String> map = SongDataMgr.parseKeyValues(cmd);
        if (map == null) {
            return;
        }

        String subCmd = map.get("cmd");
        if (subCmd == null || subCmd.length() == 0) {
            return;
        }

        // Judge-check errors are shown only when the user asked for the check. The background
        // check from bindSong fails silently.
        if (subCmd.equals("judge._checkJudgeUser")) {
            // 如果正在检查当前用户是否推荐过，那么弹出错误提示，否则忽略错误
            if (checkingJudgeUser) {
                StatusCodeUtils.showVolleyError(error);
            }
            checkingJudgeUser = false;
            return;
        }

        String detail = error.content;
        String message = error.message;
        int code = error.code;
        LogUtils.logPrint("WorkInfoController", "Error : " + subCmd + "  " + detail);
        if (subCmd.equals("redpacket.openRedpacket")) {
            // Response code 5 sets the song's remaining packet count to zero before the packet
            // view is hidden.
            if (code == 5) {
                this.song.packetNum = 0;
            }
            //隐藏控件
            redWalletView.setVisibility(View.GONE);
            StatusCodeUtils.showError(code, message);
        } else if (subCmd.equals("coin.shareAddCoin")) {
            handleShareResult(error, false);
        } else if (subCmd.equals("song.changSongShow")) {
            TipHelper.showStringRes(R.string.change_authority_failed, Toast.LENGTH_LONG);
            if (loadingDialog != null) {
                loadingDialog.dismissAllowingStateLoss();
                loadingDialog = null;
            }
        } else if (subCmd.equals("comment.listComment")) {
            loadingComment = false;
        } else {
            StatusCodeUtils.showError(code, message);
        }
    }

    /**
     * Called when cached user info changes. A partner update refreshes the second avatar and name,
     * and an owner update rebinds the singer. If the same uid is both partner and owner, both run.
     */
    @Override
    public final void onUserInfoUpdated(int uid, UserInfo info) {
        if (song == null) {
            return;
        }
        if (uid <= 0) {
            return;
        }
        // avatarView2 is only looked up for chorus songs, so a partner update before any chorus
        // bind is ignored.
        if (uid == song.partnerId) {
            if (info != null && avatarView2 != null) {
                chorusUser = info;
                RequestManager requestManager = Glide.with(activity);
                avatarView2.loadAvatar(requestManager, chorusUser.head);
                avatarView2.loadAvatarFrame(requestManager, chorusUser.getAvatarName());
                avatarView2.setName(info.nickname);
                avatarView2.setUid(info.uid);
                nameView2.setText(info.nickname);
            }
        }
        if (uid == song.userId) {
            bindUserInfo(info);
        }
    }

    /**
     * Dispatches each successful reply by the "cmd" parameter of its request key. Several branches
     * compare the reply's song parameter with the bound song to ignore replies for an earlier
     * song.
     */
    @Override
    public final void onSuccess(Object data, String cmd) {
        HashMap<String, String> map = SongDataMgr.parseKeyValues(cmd);
        if (map == null) {
            return;
        }

        String subCmd = map.get("cmd");
        if (subCmd == null || subCmd.length() == 0) {
            return;
        }

        if (subCmd.equals("comment.listComment")) {
            String pageStr = map.get("page");
            // The page number comes from the request's own parameters, defaulting to 0 when
            // absent.
            int page = pageStr == null ? 0 : Integer.parseInt(pageStr);
            // 第一页时清空旧数据，除非列表中只有当前定位到的那条评论
            if (page == 0 && commentAdapter != null) {
                final List infoList = commentAdapter.dataList;
                if (infoList.size() != 1 || replyCommentId != ((CommentInfo) infoList.get(0)).id) {
                    commentAdapter.clear();
                }
            }


            // A reply without "data" releases the loading flag but leaves the count and list
            // untouched.
            JSONObject jsonObj = ((JSONObject) data).optJSONObject("data");
            if (jsonObj == null) {
                loadingComment = false;
                LogUtils.logPrint("WorkInfoController", "addCommentList data is null");
                return;
            }
            LogUtils.logPrint("WorkInfoController", "addCommentList 0");
            JSONArray commentArr = jsonObj.optJSONArray("list");
            List<CommentInfo> newList = new ArrayList<>();
            if (commentArr != null) {
                for (int i = 0, size = commentArr.length(); i < size; ++i) {
                    // Entries that CommentInfo.fromJson cannot parse are skipped, so fewer
                    // comments than the server listed may be appended.
                    CommentInfo commentInfo = CommentInfo.fromJson(commentArr.optJSONObject(i));
                    if (commentInfo != null) {
                        newList.add(commentInfo);
                    }
                }
            }
            // The server total (0 when missing) drives the comment count text and, below, the
            // adapter's maxCount.
            int totalCount = jsonObj.optInt("total");
            updateCommentCount(totalCount);

            int size = newList.size();
            //没有评论，显示评论区的提示
            if (commentAdapter.getDataCount() == 0 && size == 0) {
                emptyTipsLayout.setVisibility(View.VISIBLE);
                commentListView.setVisibility(View.GONE);
                loadingComment = false;
                //因为没有评论,也没有更多加载
                noMoreComments = true;
                if (commentAdapter.footerView != null) {
                    commentAdapter.footerView = null;
                    //使适配器没有脚部提示
                    commentAdapter.notifyItemRemoved(commentAdapter.getItemCount() - 1);
                }
                return;
            }
            // A page is counted as consumed only when it brought comments, so commentPage points
            // at the next page to load.
            if (size > 0) {
                emptyTipsLayout.setVisibility(View.GONE);
                commentListView.setVisibility(View.VISIBLE);
                commentAdapter.appendData(newList);
                commentAdapter.maxCount = totalCount;
                ++commentPage;
            }
            // A full page of 20 keeps paging open; a page of 7, or of 0 with comments already
            // listed, marks the end and removes the footer.
            if (size < pageSize) {
                // 评论记录太少，到底了
                noMoreComments = true;
                if (commentAdapter.footerView != null) {
                    commentAdapter.footerView = null;
                    commentAdapter.notifyItemRemoved(commentAdapter.getItemCount() - 1);
                }
            }

            loadingComment = false;

        } else if (subCmd.equals("praise._getPraisePeople")) {
            // 点赞用户
            long songId = -1;
            try {
                songId = Long.parseLong(map.get("song"));
            } catch (Exception e) {
            }
            if (song != null && song.songId == songId) {
                ArrayList<Integer> uids = (ArrayList<Integer>) data;
                int size = uids.size();
                String pageStr = map.get("page");
                int page = pageStr == null ? 0 : Integer.parseInt(pageStr);
                // Page 0 replaces the praiser avatars, while later pages append after the existing
                // ones.
                if (page == 0) {
                    praisePeoplesLayout.removeAllViews();
                }
                for (int i = 0; i < size; ++i) {
                    addPraiseAvatar(uids.get(i), true);
                }
            }
        } else if (subCmd.equals("comment.delComment")) {
            // 删除评论
            if (ServerReply.succeeded((JSONObject) data)) {
                // clickedCommentPos comes from the row that was tapped. When it is negative the
                // server delete succeeds but no row is removed locally.
                if (clickedCommentPos >= 0) {
                    commentAdapter.removeItem(clickedCommentPos);
                }
                TipHelper.showStringRes(R.string.delete_success, Toast.LENGTH_SHORT);
                // After a delete the count shows the number of comments loaded in the adapter, not
                // a server total.
                updateCommentCount(commentAdapter.getDataCount());
            } else {
                TipHelper.showStringRes(R.string.delete_failed, Toast.LENGTH_SHORT);
            }
            clickedCommentPos = -1;
        } else if (subCmd.equals("song._getChorusMelody")) {
            // The chorus melody reply is forwarded unchanged on the EventBus as ClientEvent 1048.
            EventBus.getDefault().post(new ClientEvent(1048, data));

        } else if (subCmd.equals("collect.status")) {
            JSONObject jsonObject = (JSONObject) data;
            HttpJsonResponse response = new HttpJsonResponse(jsonObject);
            if (response.isSuccess()) {
                JSONObject jsonData = jsonObject.optJSONObject("data");
                collected = jsonData.optBoolean("status");

                // joinArgs builds the payload; for collected true it is "0,true,".
                EventBus.getDefault().post(new EventData(2043, joinArgs(0, collected)));
            }

        } else if (subCmd.equals("collect.del")) {
            // 删除收藏
            if (ServerReply.succeeded((JSONObject) data)) {
                TipHelper.showStringRes(R.string.del_favorite_success, Toast.LENGTH_SHORT);
                collected = false;
            } else {
                TipHelper.showStringRes(R.string.del_favorite_failed, Toast.LENGTH_SHORT);
            }
            // Posted whether or not the delete succeeded, so listeners always get the current
            // value of collected.
            EventBus.getDefault().post(new EventData(2043, joinArgs(0, collected)));

        } else if (subCmd.equals("collect.add")) {
            // 新增收藏
            HttpJsonResponse response = new HttpJsonResponse((JSONObject) data);
            if (response.isSuccess()) {
                TipHelper.showStringRes(R.string.add_favorite_success, Toast.LENGTH_SHORT);
                collected = true;
            } else {
                JSONObject jsonObject = response.json;
                int code = jsonObject == null ? -1 : jsonObject.optInt("code", -1);
                // Server code 207002 is handled exactly like success: success toast and collected
                // set to true.
                if (code == 207002) {
                    TipHelper.showStringRes(R.string.add_favorite_success, Toast.LENGTH_SHORT);
                    collected = true;
                } else {
                    TipHelper.showStringRes(R.string.add_favorite_failed, Toast.LENGTH_SHORT);
                }
            }

            EventBus.getDefault().post(new EventData(2043, joinArgs(0, collected)));

        } else if (subCmd.equals("user.addFocus")) {
            // 加关注
            JSONObject json = (JSONObject) data;
            if (ServerReply.succeeded(json)) {
                // Success also needs "isFan" true in the data; otherwise the failure toast shows
                // even though the server call succeeded.
                JSONObject jsonData = json.optJSONObject("data");
                boolean isFanBool = jsonData.optBoolean("isFan", false);
                if (isFanBool) {
                    int uid = jsonData.optInt("uid");
                    // The button and isFollowing change only when the followed uid is this song's
                    // singer. The follow event and toast go out for any uid.
                    if (uid == song.userId) {
                        isFollowing = true;
                        setFollowButtonState(focusView, isFanBool);
                        if (focusView != null) {
                            focusView.setEnabled(true);
                        }

                        int rankUid = song.chorusSourceId;
                        // Updating the cached UserInfo means a later bindUserInfo for this singer
                        // shows the followed state.
                        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(uid);
                        if (userInfo != null) {
                            userInfo.isFan = isFanBool;
                        }
                    }
                    EventBus.getDefault().post(new ShowEvent(2059, uid + "," + isFanBool));
                    TipHelper.showStringRes(R.string.focus_success, Toast.LENGTH_SHORT);
                } else {
                    TipHelper.showStringRes(R.string.focus_failed, Toast.LENGTH_SHORT);
                }
            } else {
                TipHelper.showStringRes(R.string.focus_failed, Toast.LENGTH_SHORT);
            }

        } else if (subCmd.equals("praise.addPraise")) {
            // 赞歌
            long songId = 0;
            try {
                songId = Long.parseLong(map.get("song"));
            } catch (Exception e) {
            }
            // A praise reply for a different song, or one whose song parameter cannot be parsed
            // (it then stays 0), is ignored.
            if (this.song == null || this.song.songId != songId) {
                return;
            }
            JSONObject json = (JSONObject) data;
            if (ServerReply.succeeded(json)) {
                int total = json.optInt("total", -1);
                // A missing or non-positive total leaves the praise button unchanged.
                if (total <= 0) {
                    return;
                }

                MMKV sharedPreferences = Configure.getInstance().mmkv;
                TokenInfo tokenInfo = AppData.instance.tokenInfo;
                // One flag per user and song, e.g. uid 12 and song 345 give
                // "CONFIG_PARISE_SONG_12_345". The toast shows only on the first recorded praise
                // of that pair.
                String key = "CONFIG_PARISE_SONG_" + tokenInfo.uid + "_" + songId;

                if (!sharedPreferences.getBoolean(key, false)) {
                    JSONObject taskReward = json.optJSONObject("taskReward");
                    int bean = 0;
                    String broadcastContent = "";
                    if (taskReward != null) {
                        bean = taskReward.optInt("bean", 0);
                        broadcastContent = taskReward.optString("msg", "");
                    }
                    // A task reward with beans shows the reward message filled with the server
                    // text and bean count; otherwise a plain success toast.
                    if (bean > 0) {
                        TipHelper.showText(String.format(activity.getString(R.string.get_coin_with_task), broadcastContent, bean), Toast.LENGTH_LONG);
                    } else {
                        TipHelper.showStringRes(R.string.praise_success, Toast.LENGTH_SHORT);
                    }

                    // The MMKV instance is used as its own SharedPreferences.Editor, so the flag
                    // is written with apply on that same store.
                    SharedPreferences.Editor editor = Configure.getInstance().mmkv;
                    editor.putBoolean(key, true);
                    editor.apply();
                }

                // The server total replaces the count, the button locks into the praised state,
                // and the user's own avatar goes to the front of the praiser row.
                praiseCountView.setText(String.valueOf(total));
                praiseView.setEnabled(false);
                Resources resources = AppApplication.getAvalibleContext().getResources();
                praiseView.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.nact_icn_praised), null, null);
                praiseView.setText("+1");

                int uid = tokenInfo.uid;
                addPraiseAvatar(uid, false);
                LogUtils.logDebug("WorkInfoController", "addPraiseView");
                int songUserId = song.userId;
            }
        } else if (subCmd.equals("judge.getInfoBySongId")) {
            Response response = new Response((JSONObject) data);
            if (response.isSuccess()) {
                // Judges come from the "list" array of the response. An empty or missing list
                // hides the judge section.
                judgeList = response.getList(JudgeInfo.class, "list");
                if (judgeList != null && judgeList.size() > 0) {
                    judgeIndex = 0;
                    showNextJudge();

                    int judgeNum = judgeList.size();
                    // Three judges select the completed-recommendation text; any other count
                    // selects the in-progress text. Both are formatted with the count.
                    if (judgeNum == 3) {
                        judgeHintView.setText(String.format(activity.getString(R.string.judge_info_recomment_to_successful), judgeNum));
                    } else {
                        judgeHintView.setText(String.format(activity.getString(R.string.judge_info_recommenting), judgeNum));
                    }
                    // All three slots are hidden first, so slots left over from a previous song or
                    // longer list disappear.
                    for (int i = 0; i < 3; i++) {
                        LinearLayout layout;
                        if (i == 0) {
                            layout = avatarLayout1;
                        } else if (i == 1) {
                            layout = avatarLayout2;
                        } else {
                            layout = avatarLayout3;
                        }
                        layout.setVisibility(View.INVISIBLE);
                    }
                    // Each judge fills one slot; indices 2 and above all map to avatarLayout3.
                    for (int i = 0; i < judgeNum; i++) {
                        JudgeInfo judgeInfo = judgeList.get(i);
                        LinearLayout layout;
                        if (i == 0) {
                            layout = avatarLayout1;
                        } else if (i == 1) {
                            layout = avatarLayout2;
                        } else {
                            layout = avatarLayout3;
                        }
                        // The slot index is stored as the tag, and the avatar copies it under
                        // R.id.ll_avatar1, so the click listeners can tell which judge was tapped.
                        layout.setTag(i);
                        layout.setOnClickListener(new TagClickListener(this));
                        AvatarView avatarView = (AvatarView) layout.getChildAt(0);
                        avatarView.setUid(judgeInfo.judgeUid);
                        avatarView.setTag(R.id.ll_avatar1, layout.getTag());
                        avatarView.setOnClickListener(new WorkTagClickListener(this));
                        avatarView.loadAvatar(Glide.with(activity), judgeInfo.judgeUid);
                        TextView textView = (TextView) layout.getChildAt(1);
                        // sex 1 selects the male recommendation label; any other value selects the
                        // female one.
                        if (judgeInfo.sex == 1) {
                            textView.setText(R.string.judge_man_recomment);
                        } else {
                            textView.setText(R.string.judge_woman_recomment);
                        }
                        layout.setVisibility(View.VISIBLE);
                    }
                    judgeSwitchPaused = false;
                    judgeNum = judgeList.size();
                    judgeRecommendLayout.setVisibility(View.VISIBLE);
                } else {
                    judgeRecommendLayout.setVisibility(View.GONE);
                }
            } else {
                StatusCodeUtils.showResponseError(response);
            }
        } else if (subCmd.equals("judge._checkJudgeUser")) {
            JSONObject json = (JSONObject) data;
            int code = json.optInt("code");
            String message = json.optString("message", "");
            // Code 0 records the check result: judgeCheckState becomes 1 for a true "check" and 2
            // for false, along with the quota and objCheck.
            if (code == 0) {
                boolean flag = json.optBoolean("check");
                judgeNum = json.optInt("num", -1);
                objCheck = json.optBoolean("objCheck", false);
                if (flag) {
                    judgeCheckState = 1;
                } else {
                    judgeCheckState = 2;
                }
                if (checkingJudgeUser) {
                    // When the user is asking, a true check with no quota left (num 0 or -1) shows
                    // error 211003 and returns before the dialog.
                    if (flag && judgeNum <= 0) {
                        StatusCodeUtils.showError(211003, message);
                        return;
                    }

                    // The check flag selects the dialog variant: true opens type 2, false opens
                    // type 1.
                    showRecommendDialog(flag);
                }
            } else {
                if (checkingJudgeUser) {
                    StatusCodeUtils.showError(code, message);
                }
            }
            checkingJudgeUser = false;
        } else if (subCmd.equals("tool._getSongGainData")) {
            long songId = -1;
            try {
                songId = Long.parseLong(map.get("song"));
            } catch (Exception e) {
            }
            // Only page 1 of gift data for the bound song is rendered here; other pages or a stale
            // song id return early, and unparsable values (-1) are dropped.
            int page = -1;
            try {
                String pageStr = map.get("page");
                page = Integer.parseInt(pageStr);
            } catch (Exception e) {
            }
            if (song == null || song.songId != songId || page != 1) {
                // 不是当前页面请求的
                return;
            }
            // The JSON is passed on as a string so that network replies and cached strings go
            // through the same parser in handleSongGainResult.
            handleSongGainResult(subCmd, data.toString(), false);
        } else if (subCmd.equals("redpacket.openRedpacket")) {
            handleSongGainResult(subCmd, data.toString(), false);
        } else if (subCmd.equals("comment.delSongComment")) {
            handleSongGainResult(subCmd, data.toString(), false);
        } else if (subCmd.equals("praise.myPraiseStatus")) {
            JSONObject jsonObject = (JSONObject) data;
            if (ServerReply.succeeded(jsonObject)) {
                // Only a praised status changes the button. An unpraised status keeps the default
                // set in bindSong.
                boolean praised = jsonObject.optBoolean("status", false);
                if (praised) {
                    Resources resources = AppApplication.getAvalibleContext().getResources();
                    praiseView.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.nact_icn_praised), null, null);
                    praiseView.setText("+1");
                    praiseView.setEnabled(false);
                }
                int songUserId = song.userId;
            }
        } else if (subCmd.equals("coin.shareAddCoin")) {
            handleSongGainResult(subCmd, data.toString(), false);
        } else if (subCmd.equals("comment.addComment")) {
            // 发布评论
            if (data != null) {
                // The empty tip is hidden and the list shown before parsing, so a failed parse
                // still leaves the list visible.
                this.emptyTipsLayout.setVisibility(View.GONE);
                commentListView.setVisibility(View.VISIBLE);
                JSONObject json = (JSONObject) data;
                CommentInfo info = CommentInfo.fromJson(json.optJSONObject("data"));
                if (info != null) {
                    JSONObject taskReward = json.optJSONObject("taskReward");
                    int bean = 0;
                    String broadcastContent = "";
                    if (taskReward != null) {
                        bean = taskReward.optInt("bean", 0);
                        broadcastContent = taskReward.optString("msg", "");
                    }
                    if (bean > 0) {
                        TipHelper.showText(String.format(
                                activity.getString(R.string.get_coin_with_task),
                                broadcastContent, bean), Toast.LENGTH_LONG);
                    } else {
                        TipHelper.showStringRes(R.string.comment_success, Toast.LENGTH_SHORT);
                    }
                    // The new comment goes to the top. Only a top-level comment (toUid 0 or less)
                    // scrolls the list there; replies keep the current position.
                    commentAdapter.prependComment(info);
                    if (info.toUid <= 0) {
                        // 新评论在最上面
                        commentListView.scrollToPosition(0);
                    }
                    // maxCount is incremented first and the new value shown, e.g. a total of 10
                    // becomes 11.
                    updateCommentCount(++commentAdapter.maxCount);
                } else {
                    TipHelper.showStringRes(R.string.comment_failed, Toast.LENGTH_SHORT);
                }

            } else {
                TipHelper.showStringRes(R.string.comment_failed, Toast.LENGTH_SHORT);
            }
        } else if (subCmd.equals("song.changSongShow")) {
            TipHelper.showStringRes(R.string.change_authority_success, Toast.LENGTH_LONG);
            try {
                // The new visibility comes from the request's own "showType" parameter, not from
                // the reply. If it is missing or unparsable the song keeps its old showType.
                song.showType = Integer.parseInt(map.get("showType"));
            } catch (Exception e) {
            }

            if (loadingDialog != null) {
                loadingDialog.dismissAllowingStateLoss();
                loadingDialog = null;
            }
        } else if (subCmd.equals("comment._checkComment")) {
            // Located-comment check. A missing or false "exist" means the comment is gone;
            // otherwise the comment is prepended and scrolled into view when it belongs to this
            // song.
            Response response = Response.of((JSONObject) data);
            if (!response.isSuccess()) {
                StatusCodeUtils.showResponseError(response);
                return;
            }
            JSONObject result = response.getData();
            if (result == null || !result.has("exist")) {
                TipHelper.showStringRes(R.string.comment_is_deleted, Toast.LENGTH_SHORT);
                return;
            }
            boolean exist = result.optBoolean("exist");
            if (!exist) {
                TipHelper.showStringRes(R.string.comment_is_deleted, Toast.LENGTH_SHORT);
                return;
            }
            JSONObject commentObj = result.optJSONObject("comment");
            CommentInfo newComment = CommentInfo.fromJson(commentObj);
            if (newComment != null && newComment.songId == song.songId) {
                // Remembering the id lets the page-0 comment reply keep this comment when it is
                // the only item in the list.
                replyCommentId = newComment.id;
                if (emptyTipsLayout.getVisibility() == View.VISIBLE) {
                    emptyTipsLayout.setVisibility(View.GONE);
                }
                if (commentListView.getVisibility() != View.VISIBLE) {
                    commentListView.setVisibility(View.VISIBLE);
                }
                commentAdapter.prependComment(newComment);
                commentListView.scrollToPosition(0);
            }
        } else if (subCmd.equals("song.setTopSong")) {
            // Pin results for another song, or with an unparsable song id, are ignored.
            final String songIdStr = map.get("song");
            long songId = -1;
            try {
                songId = Long.parseLong(songIdStr);
            } catch (Exception e) {
            }
            if (song == null || song.songId != songId) {
                return;
            }

            handleSongGainResult(subCmd, data.toString(), false);
        }
    }

    // ========= Listener ===========

    @Override
    public final void onItemClick(View view, int position) {
        // Tapping a comment opens the reply input for it. Tapping one's own comment only shows a
        // toast. The position is stored so a later delete can remove that row.
        CommentInfo comment = commentAdapter.getItem(position);
        if (comment == null) {
            return;
        }
        if (comment.uid == myInfo.uid) {
            TipHelper.showStringRes(R.string.can_not_comment_my, Toast.LENGTH_SHORT);
            return;
        }
        clickedCommentPos = position;
        showCommentInput(comment);
    }

    /**
     * 长按评论的处理：拷贝评论、删除评论
     */
    @Override
    public final boolean onItemLongClick(final int position) {
        // The song owner gets a copy/delete/cancel menu handled by CommentDeleteItemListener; the
        // commenter gets the same items handled by CommentMenuClickListener; anyone else has the
        // text copied at once. Every path returns true to consume the long press.
        final CommentInfo comment = commentAdapter.getItem(position);
        if (comment == null) {
            return true;
        }
        int songUserId = song.userId;
        int myUid = myInfo.uid;
        String[] items;
        if (songUserId == myUid) {
            // 歌曲作者
            items = new String[]{
                    activity.getString(R.string.copy),
                    activity.getString(R.string.delete),
                    activity.getString(R.string.cancel)
            };
            AttenDialogFragment fragment = AttenDialogFragment.newInstance(items, song);
            fragment.itemClickListener = new CommentDeleteItemListener(this, position, comment);
            FragmentManager manager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(fragment, "commentActionFragment");
            transaction.commitAllowingStateLoss();
            return true;
        } else {
            if (comment.uid == myUid) {
                items = new String[]{
                        activity.getString(R.string.copy),
                        activity.getString(R.string.delete),
                        activity.getString(R.string.cancel)
                };
                AttenDialogFragment fragment = AttenDialogFragment.newInstance(items, song);
                fragment.itemClickListener = new CommentMenuClickListener(this, position, comment);
                FragmentManager manager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(fragment, "commentActionFragment");
                transaction.commitAllowingStateLoss();
                return true;
            }
        }
        // Only reached when the user is neither the song owner nor the commenter.
        ShareUtils.copyToClipboard(commentAdapter.getItem(position).content);
        return true;
    }

    // =========== Helpers ===========

    public static void setFollowButtonState(TextView button, boolean follow) {
        if (button.getVisibility() != View.VISIBLE) {
            button.setVisibility(View.VISIBLE);
        }
        Resources resources = AppApplication.getAvalibleContext().getResources();
        if (follow) {
            button.setBackgroundResource(R.drawable.choose_song_button_red_bg);
            button.setCompoundDrawablesWithIntrinsicBounds(
                    resources.getDrawable(R.drawable.private_chat_red_icon), null, null, null);
            button.setText(R.string.private_chat);
            button.setTextColor(resources.getColor(R.color.defined_red));
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(
                    resources.getDrawable(R.drawable.button_blue_plus_icon), null, null, null);
            button.setBackgroundResource(R.drawable.button_blue_bg);
            button.setText(R.string.attention);
            button.setTextColor(resources.getColor(R.color.defined_blue));
        }
    }


    /**
     * 添加点赞用户头像
     *
     * @param uid 用户ID
     * @param append 添加到末尾还是开头
     */
    public final void addPraiseAvatar(int uid, boolean append) {
        if (activity == null) {
            return;
        }
        // 添加赞过该歌曲的用户
        AvatarView avatarView = new AvatarView(activity);
        avatarView.setUid(uid);
        final RequestManager glideRequestManager = Glide.with(activity);
        avatarView.loadAvatar(glideRequestManager, uid);
        // Each avatar is a 36 dp square with a 5 dp right margin, and the layout is told the same
        // size and gap via setChildSize.
        int padding = Util.dpToPx(activity, 36);
        LinearLayout.LayoutParams layoutParams
                = new LinearLayout.LayoutParams(padding, padding);
        int margin = Util.dpToPx(activity, 5);
        layoutParams.rightMargin = margin;

        praisePeoplesLayout.setChildSize(padding, margin);
        praisePeoplesLayout.requestLayout();

        // Server pages append in order; the user's own fresh praise goes to index 0.
        if (append) {
            praisePeoplesLayout.addView(avatarView, layoutParams);
        } else {
            praisePeoplesLayout.addView(avatarView, 0, layoutParams);
        }
    }

    /**
     * Shows the judge at judgeIndex: fills the bubble text and points the bubble arrow at that
     * judge's avatar slot. Does nothing for an empty list or an index past the end. An empty
     * description leaves the previous text.
     */
    public final void showNextJudge() {
        if (judgeList == null || judgeList.size() <= 0) {
            return;
        }
        if (judgeIndex < judgeList.size()) {
            JudgeInfo item = judgeList.get(judgeIndex);
            String comment = item.desc;
            if (comment != null && comment.length() > 0) {
                // Line breaks become tab pairs so the bubble stays on one line. Alternatives are
                // tried in order, so "a\r\nb" becomes "a" plus four tabs plus "b", since \r and \n
                // are replaced separately.
                comment = comment.replaceAll("(\n|\r|\r\n|\n\r)", "\t\t");
                judgeContentView.setText(comment);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) judgeBubbleArrow.getLayoutParams();
            // When the arrow has no params yet, they are built below the hint text with the
            // configured left and top margins.
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_judge_hint);
                layoutParams.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.bubble_arrow_left_margin);
                layoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.bubble_arrow_top_margin);
            }
            // Index 0 aligns the arrow with slot 1, index 1 with slot 2, and any higher index with
            // slot 3.
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT,
                    judgeIndex == 0 ? R.id.ll_avatar1 : judgeIndex == 1 ? R.id.ll_avatar2 : R.id.ll_avatar3);
            judgeBubbleArrow.setLayoutParams(layoutParams);
        }
    }

    /**
     * Handles replies given as JSON strings, from the network or from cache, for gift data, red
     * packets, comment removal, share rewards and pinning. fromCache is true only for the cached
     * gift list, which prevents writing the cache again with its own content.
     */
    public final void handleSongGainResult(String cmd, final String result, boolean fromCache) {
        LogUtils.logPrint("WorkInfoController", "Cmd :  " + cmd + "  Result : " + result + "  FromCache: " + fromCache);
        if (cmd.equals("tool._getSongGainData")) {
            if (new Response(result).isSuccess()) {
                giftDataInfo = GsonTools.gson.fromJson(result, GiftPeopleDataInfo.class);
                if (giftDataInfo != null
                        && giftDataInfo.data != null) {
                    if (!fromCache &&
                            giftDataInfo.data.song != null) {
                        // The key is built from the song id inside the reply, matching the key
                        // bindSong reads for that song.
                        String key = "GiftGivingPeopleList_" + giftDataInfo.data.song.id;
                        cacheManager.put(2, 1, key, result);
                    }
                    List<GiftPeopleInfo> list = giftDataInfo.data.list;
                    int count = list == null ? 0 : list.size();
                    if (list == null || count <= 0) {
                        giftGivingLayout.setVisibility(View.GONE);
                    } else {
                        // Sorted by GiftPeopleInfo's natural order before display.
                        Collections.sort(list);
                        giftPeoplesLayout.setDataSource(false, list, giftCell);
                        giftTotalView.setText(Util.formatCount(giftDataInfo.data.total, ""));
                        giftGivingLayout.setVisibility(View.VISIBLE);
                        // With 7 or more givers the "more" arrow appears and becomes clickable. It
                        // is never hidden here, so it stays visible for the bound song once shown.
                        if (count >= giftShowCount) {
                            moreArrowView.setVisibility(View.VISIBLE);
                            moreArrowView.setOnClickListener(this);
                        }
                    }

                }
            }
        } else if (cmd.equals("redpacket.openRedpacket")) {
            // The result appears no sooner than 2000 ms after the packet was opened. For example,
            // a reply 500 ms after opening waits 1500 ms; a reply after 2500 ms shows at once.
            long delay = 0;
            final long curTime = System.currentTimeMillis();
            long timeInterval = curTime - openRedPacketTime;
            if (timeInterval < 2000) {
                delay = 2000 - timeInterval;
            }
            // 距开红包至少 2 秒后再显示结果
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Response response = new Response(result);
                    if (response.isSuccess()) {
                        JSONObject data = null;
                        try {
                            // Reads the raw body again as JSON for "hasCoin", "qty" and "coin".
                            // The remaining count is stored on the song, and no coin shows a
                            // result of 0.
                            data = new JSONObject(response.getRawString());
                            boolean hasCoin = data.optBoolean("hasCoin");
                            int packetNum = data.optInt("qty", 0);
                            song.packetNum = packetNum;

                            if (hasCoin) {
                                int coinNum = data.optInt("coin", 0);
                                redWalletView.showResult(coinNum);
                            } else {
                                redWalletView.showResult(0);
                            }

                            StrCacheManager cacheManager = StrCacheManager.getInstance(activity);
                            // The current time is stored under the per-user, per-song red wallet
                            // key.
                            cacheManager.put(4, 180, getRedWalletCountKey(), String.valueOf(System.currentTimeMillis()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            redWalletView.setVisibility(View.GONE);
                        }
                    } else {
                        // A failed open with code 5 sets the remaining packet count to zero, and
                        // any failure hides the packet view after showing the error.
                        if (response.code == 5) {
                            song.packetNum = 0;
                        }
                        StatusCodeUtils.showResponseError(response);
                        //隐藏控件
                        redWalletView.setVisibility(View.GONE);
                    }

                }
            }, delay > 0 ? delay : 0);
        } else if (cmd.equals("comment.delSongComment")) {
            Response response = new Response(result);
            if (!response.isSuccess()) {
                StatusCodeUtils.showResponseError(response);
                return;
            }
            JSONObject data = response.getData();
            // A reply without an id, or with a negative one, leaves the list unchanged.
            if (data == null || data.isNull("id")) {
                return;
            }
            long commentId = data.optLong("id", -1);
            if (commentId < 0) {
                return;
            }
            int positionIndex = -1;
            BaseRecyclerAdapter adapter = commentAdapter;
            int count = adapter.getDataCount();
            // Linear search over the loaded comments; only the first comment with that id is
            // removed, and an id that was not loaded is ignored.
            for (int i = 0; i < count; i++) {
                if (((CommentInfo) adapter.dataList.get(i)).id == commentId) {
                    positionIndex = i;
                    break;
                }
            }
            if (positionIndex >= 0) {
                commentAdapter.removeItem(positionIndex);
            }
        } else if (cmd.equals("coin.shareAddCoin")) {
            handleShareResult(result, true);
        } else if (cmd.equals("song.setTopSong")) {
            String message = null;
            try {
                JSONObject object = new JSONObject(result);
                int code = object.optInt("code", -1);
                // Code 0 with data updates topTime, posts the song as ClientEvent 1073 and shows
                // the pinned or unpinned toast by whether topTime is positive. Code 0 without data
                // falls through to the generic failure toast because message is still null.
                if (code == 0) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        long songId = data.optLong("song", 0);
                        long topTime = data.optLong("top", 0);
                        if (songId == song.songId) {
                            song.topTime = topTime;
                            EventBus.getDefault().post(new ClientEvent(1073, song));
                            int stringResId = topTime > 0 ? R.string.modify_song_top_song_success
                                    : R.string.modify_song_cancel_top_song_success;
                            TipHelper.showStringRes(stringResId, Toast.LENGTH_SHORT);
                        }
                        return;
                    }
                } else {
                    // A non-zero code shows the server's message; a parse exception or an empty
                    // message shows the generic failure text instead.
                    message = object.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(message)) {
                TipHelper.showStringRes(R.string.handle_failure, Toast.LENGTH_SHORT);
            } else {
                TipHelper.showText(message, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Joins each argument followed by a comma, keeping the trailing comma: (0, true) gives
     * "0,true,". With no arguments it returns null rather than an empty string.
     */
    public static String joinArgs(Object... args) {
        if (args.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (Object arg : args) {
                builder.append(arg).append(",");
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Applies the singer's info to the header: avatar and frame, follow state, level icon, charm
     * icon and, for audio songs, the photo carousel. It ignores a null info or missing activity.
     */
    public final void bindUserInfo(UserInfo info) {
        if (this.activity == null || info == null) {
            return;
        }
        final RequestManager glideRequest = Glide.with(this.activity);
        avatarView1.loadAvatar(glideRequest, info.head);
        avatarView1.loadAvatarFrame(glideRequest, info.getAvatarName());

        boolean isFan = info.isFan;
        if (isFan) {
            isFollowing = true;
        } else {
            isFollowing = false;
        }
        // The button is styled first and then hidden for the viewer's own song; reversing the
        // order would make it visible again, since setFollowButtonState always shows it.
        setFollowButtonState(focusView, isFan);

        if (info.uid == userInfoManager.myUid) {
            // 自己的作品不需要显示关注按钮
            focusView.setVisibility(View.GONE);
        }
        // 设置歌手的等级
        int level = info.level;
        // Any level of 0 or more shows an icon, so level 0 still gets one; only negative levels
        // hide it.
        if (level >= 0) {
            final int iconId = ResUtils.getSingerLevelIcon(level, this.activity);
            levelIcon.setVisibility(View.VISIBLE);
            levelIcon.setImageResource(iconId);
        } else {
            levelIcon.setVisibility(View.GONE);
        }

        // 设置魅力等级
        if (info.popularity != null && info.popularity.level > 0) {
            int charmResId = LevelHelper.getCharmLevelResId(info.popularity.level);
            if (charmResId > 0) {
                popularityIcon.setImageResource(charmResId);
            }
            popularityIcon.setVisibility(View.VISIBLE);
        } else {
            popularityIcon.setVisibility(View.GONE);
        }

        // 如果作品是视频就不加载图片了
        if (!song.isVideo) {
            // 背景图轮播
            List<PhotoInfo> list = info.photos;
            int uid = info.uid;
            List<String> photoUrls = photoSwitcher.photoUrls;
            // The URL list is rebuilt from the photos, skipping null entries and entries without a
            // url.
            photoUrls.clear();
            if (list != null && list.size() > 0) {
                for (PhotoInfo photo : list) {
                    if (photo != null && !TextUtils.isEmpty(photo.url)) {
                        photoUrls.add(photo.url);
                    }
                }
            }

            // pendingIndex holds the uid whose photos are loaded. A different singer resets the
            // position, stops the autoplay and clears the old images.
            if (photoSwitcher.pendingIndex != uid) {
                photoSwitcher.pendingIndex = uid;
                photoSwitcher.currentIndex = 0;
                photoSwitcher.autoPlay = false;
                photoSwitcher.clearImages();
            }
            // Autoplay starts only when it is off. Queued message 123 is removed before
            // showNextPhoto, so repeated binds of the same singer do not start a second rotation.
            if (!photoSwitcher.autoPlay) {
                photoSwitcher.autoPlay = true;
                photoSwitcher.handler.removeMessages(123);
                photoSwitcher.showNextPhoto();
            }
        }
    }

    public final void updateCommentCount(int total) {
        // Both count views get the same text, formatted from the total_comments string with the
        // number.
        String commentNum = AppApplication.getAvalibleContext().getString(R.string.total_comments, total);
        commentCountView.setText(commentNum);
        commentCountView2.setText(commentNum);
    }

    public final String getRedWalletCountKey() {
        // Key for the red wallet timestamp, one per user and song, e.g. uid 12 and song 345 give
        // "count_time_red_wallet_12_345".
        return "count_time_red_wallet_" + AppData.instance.tokenInfo.uid + "_" + song.songId;
    }

    /**
     * Opens the comment input: a null info means a new comment, otherwise a reply to that
     * commenter whose nickname fills the hint. The input controller is pointed back at this
     * controller and the reply target, so the send action reaches this screen. Panels and keyboard
     * open only when an emoji controller exists.
     */
    public final void showCommentInput(CommentInfo info) {
        SimpleInputController controller = inputController;
        if (controller != null) {
            String hintStr;
            if (info == null) {
                hintStr = activity.getString(R.string.comment_prompt_hint);
            } else {
                hintStr = activity.getString(R.string.answer_somebody, info.nickname);
            }
            TextView inputField = controller.inputEditText;
            if (inputField != null) {
                inputField.setHint(hintStr);
            }
            controller.workInfoController = this;
            controller.replyTarget = info;
            if (controller.emojiController != null) {
                controller.extraPanel.setVisibility(View.VISIBLE);
                controller.emojiPanel.setVisibility(View.VISIBLE);
                controller.emojiController.showKeyboard();
            }
        }
    }

    /**
     * Shows the share outcome. On success a parsed successful reply shows the reward message with
     * a fixed count of 3 beans; an unsuccessful or empty reply shows nothing. On failure a
     * ResponseError is shown unless its code is 213003.
     */
    public static void handleShareResult(Object data, boolean success) {
        if (success) {
            String result = data == null ? null : data.toString();
            if (!TextUtils.isEmpty(result)) {
                Response response = new Response(result);
                if (response.isSuccess()) {
                    int rewardBean = 3;
                    TipHelper.showText(String.format(AppApplication.getAvalibleContext().getString(R.string.get_coin_with_task),
                            AppApplication.getAvalibleContext().getString(R.string.share_success), rewardBean), Toast.LENGTH_LONG);
                    return;
                }
            }
        } else {
            if (data != null && data instanceof ResponseError) {
                ResponseError error = (ResponseError) data;
                if (error.code != 213003) {
                    StatusCodeUtils.showError(error.code, error.message);
                }
            }
        }
    }

    // 显示推荐弹框
    public final void showRecommendDialog(boolean completed) {
        // Adds a RecommendDialog for the song's owner and song id: type 2 when the check
        // completed, type 1 otherwise, both with objCheck. The commit allows state loss so it does
        // not throw after the activity saved its state.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        if (completed) {
            long songId = song.songId;
            int uid = song.userId;
            RecommendDialog dlg = RecommendDialog.newInstance(2, uid, songId, objCheck);
            fragmentManager.beginTransaction().add(dlg, null).commitAllowingStateLoss();
        } else {
            long songId = song.songId;
            int uid = song.userId;
            RecommendDialog dlg = RecommendDialog.newInstance(1, uid, songId, objCheck);
            fragmentManager.beginTransaction().add(dlg, null).commitAllowingStateLoss();
        }
    }

}
