/*
 * Builds the KTV room screen and ties it to the shared KtvDataManager. onViewCreated registers the
 * fragment as liveFragment and its queue adapter as a queue listener, then wires every view and
 * click and registers for EventBus events. When a presenter is set, it also starts the presenter
 * and connects KtvProtoController. Chat lines arrive through onChatMsg and queue changes through
 * the queue callbacks, while public methods such as onJoined, setCurrentUser and showRedEnvelope
 * update the views for their callers. The main handler drives the one-second countdown and the
 * three-second animation chain, and onDestroyView undoes the registrations and drops every pending
 * callback.
 */
package com.obtalin.ktv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.listeners.AdapterSwitchListener;
import app.ui.listeners.LoadMoreScrollListener;
import app.ui.listeners.RedEnvelopeClickListener;
import app.ui.listeners.ScreenTouchListener;
import app.ui.listeners.StartTalkClickListener;
import app.ui.listeners.StartTalkingTask;
import app.ui.listeners.StopTalkingClickListener;
import app.ui.listeners.VoiceToggleListener;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.activity.WebViewActivity;
import com.obtalin.component.AvatarView;
import com.obtalin.component.DRecyclerView;
import com.obtalin.component.SingleTipView;
import com.obtalin.controller.KtvCommentController;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.GiftGivingDialog;
import com.obtalin.event.ShowEvent;
import com.obtalin.fragments.AudioSettingFragment;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvLiveContact;
import com.obtalin.ktv.KtvLivePresenter;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.adapter.BaseAvatarAdapter;
import com.obtalin.ktv.adapter.KtvChatAdapter;
import com.obtalin.ktv.adapter.QueueInfoAvaterAdapter;
import com.obtalin.ktv.beans.gson.PluginInfo;
import com.obtalin.ktv.data.ChatInfo;
import com.obtalin.ktv.data.IKtvAnimationInfo;
import com.obtalin.ktv.dialog.KtvShareCompatDialog;
import com.obtalin.ktv.dialog.SingOverDialog;
import com.obtalin.ktv.dialog.UserInfoCardDialog;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.model.gson.RedEnvelopesInfo;
import com.obtalin.model.gson.RedEnvelopesRecordInfo;
import com.obtalin.songlyric.LyricPitchView2;
import com.obtalin.util.Alert;
import com.obtalin.util.AtTextWatcher;
import com.obtalin.util.OpenRedEnvelopesListener;
import com.obtalin.util.PermissionUtils;
import com.obtalin.util.RedEnvelopesView;
import com.obtalin.util.TipHelper;
import com.opensource.svgaplayer.SVGAImageView;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The KTV room screen: the singer with lyrics and countdown, the online users, the sing queue, the
 * room chat, the input bar, red envelopes and big gift animations. The presenter is set by
 * KtvLiveActivity before the view is created.
 */
public class KtvLiveFragment extends BaseFragment implements KtvDataManager.OnKtvChatMsgListener,
        KtvDataManager.SingQueueDataListener, KtvChatAdapter.OnNickNameClickListener, View.OnClickListener,
        OpenRedEnvelopesListener {
    private static final String TAG = "KtvLiveFragment";

    /**
     * Must be set before the view is created; onViewCreated only starts it when it is non-null.
     */
    public KtvLivePresenter presenter;
    /**
     * Read from the activity intent extra "RoomId"; it is 0 when the extra is absent.
     */
    public int roomId;
    public boolean joinedRoom;
    public boolean resumed;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left on the singer's countdown, shown and decremented by timerTick.
     */
    public int countdownSeconds;
    /**
     * While this is true, timerTick hides the countdown instead of ticking; hideCountdown sets it.
     */
    public boolean timerStopped = true;
    public boolean pendingRejoin;
    public String currentUserTag;
    public boolean redPackMsgShow = true;
    /**
     * First in, first out: showBigAnimation polls one entry every three seconds.
     */
    public final LinkedList<IKtvAnimationInfo> animationQueue = new LinkedList<>();
    public boolean animationPlaying;
    /**
     * When true, new chat lines scroll the list to the bottom; when false, they raise unreadCount
     * and the badge until the badge is tapped.
     */
    public boolean autoScroll = true;
    public boolean dragging;
    public int unreadCount;
    public int unusedCounter;

    public CheckBox roomInfoView;
    public TextView onlineCountView;
    public TextView playTimeView;
    public AvatarView singerAvatar;
    public TextView singerName;
    public LyricPitchView2 lyricView;
    public View loadingLyricView;
    public View loadingLyricFailedView;
    public View loadingView;
    public ImageView backgroundView;
    public DRecyclerView onlineRecyclerView;
    public OnlineAdapter onlineAdapter;
    /**
     * An OnlineAdapter over its own empty list, kept next to the real one.
     */
    public OnlineAdapter placeholderAdapter;
    public QueueInfoAvaterAdapter queueAdapter;
    public RecyclerView chatRecyclerView;
    public KtvChatAdapter chatAdapter;
    public TextView unreadMsgView;
    public TextView redEnvelopeCountView;
    public SingleTipView redEnvelopeTip;
    public RedEnvelopesView redEnvelopeView;
    public View inputLayout;
    public View bottomBar;
    public ImageView micButton;
    public View giftBoxView;
    public TextView messageButton;
    public SVGAImageView svgaImageView;
    public TextView animationText;
    public KtvCommentController commentController;
    public AudioSettingFragment audioSettingFragment;
    public AlertDialog confirmDialog;

    /** One second of the singer's countdown. */
    public final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // Dropping any pending copy first keeps a single tick chain even if the runnable was
            // posted more than once.
            handler.removeCallbacks(this);
            if (timerStopped || countdownSeconds <= 0) {
                hideCountdown();
                return;
            }
            // Shows minutes and seconds, then counts down: 125 shows "02:05", and after "00:01"
            // the value is 0, so the next tick hides the view.
            playTimeView.setText(String.format("%02d:%02d", countdownSeconds / 60, countdownSeconds % 60));
            countdownSeconds--;
            handler.postDelayed(this, 1000);
        }
    };

    public static void logInfo(String message) {
        LogUtils.logPrint(TAG, message);
    }

    /** Posts the finished file of a room download to the presenter's queue. */
    public static final class AudioSyncListener {
        public KtvLiveContact.Presenter presenter;
        public File file;
    }

    /** Avatars of the users online in the room. */
    public static final class OnlineAdapter extends BaseAvatarAdapter<Integer> {
        /**
         * The list is held by reference, so when dataManager.singerUids is passed in, changes to
         * that list show after a notify.
         */
        public final List<Integer> uids;

        public OnlineAdapter(KtvLiveFragment fragment, List<Integer> uids) {
            super(fragment, 1);
            this.uids = uids;
        }

        @Override
        public int getItemCount() {
            return uids.size();
        }

        @Override
        public int mapAvatarIndex(int pos) {
            // The avatar for a position is keyed by the uid stored there.
            return uids.get(pos);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomId = getActivity().getIntent().getIntExtra("RoomId", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ktv_live, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KtvDataManager dataManager = KtvDataManager.instance;
        // onDestroyView clears this only if it still points to this fragment.
        dataManager.liveFragment = this;
        backgroundView = view.findViewById(R.id.room_background);
        view.findViewById(R.id.action_back).setOnClickListener(this);
        view.findViewById(R.id.action_menu).setOnClickListener(this);
        roomInfoView = view.findViewById(R.id.room_info);
        roomInfoView.setOnClickListener(this);
        onlineCountView = view.findViewById(R.id.online_count);
        playTimeView = view.findViewById(R.id.play_time);
        singerAvatar = view.findViewById(R.id.singer_avatar);
        singerName = view.findViewById(R.id.singer_name);
        lyricView = view.findViewById(R.id.lyric_view);
        loadingLyricView = view.findViewById(R.id.loading_lyric);
        loadingLyricFailedView = view.findViewById(R.id.loading_lyric_failed);
        loadingView = view.findViewById(R.id.room_loading);

        onlineRecyclerView = view.findViewById(R.id.online_list);
        onlineRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Both real adapters work on the data manager's own lists, not copies.
        onlineAdapter = new OnlineAdapter(this, dataManager.singerUids);
        placeholderAdapter = new OnlineAdapter(this, new ArrayList<Integer>());
        onlineRecyclerView.setAdapter(onlineAdapter);
        onlineAdapter.listener = (uid, name) -> UserInfoCardDialog.newInstance(uid, name, -1, 0, null, false,
                KtvDataManager.instance.currentRoom).show(getChildFragmentManager(), "UserInfoCardDialog");
        onlineRecyclerView.setOnVisibilityChangedListener(new AdapterSwitchListener(this));

        RecyclerView queueList = view.findViewById(R.id.queue_list);
        queueList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        queueAdapter = new QueueInfoAvaterAdapter(this, dataManager.singQueue);
        queueList.setAdapter(queueAdapter);
        // The check keeps a single registration of this adapter, and onDestroyView removes it
        // again.
        if (!dataManager.listeners.contains(queueAdapter)) {
            dataManager.listeners.add(queueAdapter);
        }

        chatRecyclerView = view.findViewById(R.id.chat_list);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        chatAdapter = new KtvChatAdapter(getActivity());
        // This back reference lets the chat adapter reach this fragment.
        chatAdapter.fragment = this;
        chatRecyclerView.setAdapter(chatAdapter);
        chatRecyclerView.addOnScrollListener(new LoadMoreScrollListener(this));
        chatRecyclerView.setOnTouchListener(new ScreenTouchListener(this));
        unreadMsgView = view.findViewById(R.id.unread_msg);
        unreadMsgView.setOnClickListener(this);

        redEnvelopeTip = view.findViewById(R.id.red_envelope_tip);
        redEnvelopeView = view.findViewById(R.id.red_envelope_view);
        redEnvelopeView.setOpenRedEnvelopesListener(this);
        redEnvelopeCountView = view.findViewById(R.id.red_envelope_count);
        redEnvelopeCountView.setOnClickListener(new RedEnvelopeClickListener(this));

        bottomBar = view.findViewById(R.id.bottom_bar);
        inputLayout = view.findViewById(R.id.input_layout);
        view.findViewById(R.id.btn_comment).setOnClickListener(this);
        micButton = view.findViewById(R.id.btn_mic);
        view.findViewById(R.id.btn_sing).setOnClickListener(this);
        view.findViewById(R.id.btn_choose_song).setOnClickListener(this);
        view.findViewById(R.id.btn_gift).setOnClickListener(this);
        giftBoxView = view.findViewById(R.id.btn_gift_box);
        giftBoxView.setOnClickListener(this);
        messageButton = view.findViewById(R.id.btn_message);
        messageButton.setOnClickListener(this);
        svgaImageView = view.findViewById(R.id.animation_view);
        animationText = view.findViewById(R.id.animation_text);
        ((CompoundButton) view.findViewById(R.id.voice_switch)).setOnCheckedChangeListener(new VoiceToggleListener(this));

        commentController = new KtvCommentController(getActivity(), inputLayout);
        commentController.liveFragment = this;
        // The same watcher is kept on the controller and attached to the input, so mentions added
        // by onAtClicked are the ones the watcher tracks.
        commentController.atTextWatcher = new AtTextWatcher();
        commentController.inputField.addTextChangedListener(commentController.atTextWatcher);
        // Starts with the normal bar shown, the input hidden and the mic button matching the queue
        // state.
        setBottomStatus(0);
        updateImUnreadCount();

        // Events arrive only while the view exists; onDestroyView unregisters before the views are
        // released.
        EventBus.getDefault().register(this);
        if (presenter != null) {
            presenter.start();
            // The connection only opens when there is a presenter, and only after that presenter
            // has started.
            KtvProtoController.instance.connect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Unregistering first and then dropping every handler callback stops events, the countdown
        // and the animation chain before the views go.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        KtvDataManager dataManager = KtvDataManager.instance;
        // A newer fragment that registered in the meantime keeps its slot.
        if (dataManager.liveFragment == this) {
            dataManager.liveFragment = null;
        }
        dataManager.listeners.remove(this);
        dataManager.listeners.remove(queueAdapter);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_back) {
            getActivity().onBackPressed();
        } else if (id == R.id.action_menu) {
            KtvShareCompatDialog dialog = new KtvShareCompatDialog();
            Bundle args = new Bundle();
            args.putParcelable("ROOM_INFO", presenter.roomInfo);
            dialog.setArguments(args);
            dialog.show(getChildFragmentManager(), "KtvShareCompatDialog");
        } else if (id == R.id.room_info) {
            // The checkbox is flipped here, and the request sends "0" when it ends checked and "1"
            // when it ends unchecked.
            roomInfoView.setChecked(!roomInfoView.isChecked());
            SongDataMgr.getInstance().request(null, "room.focus", "cmd", "room.focus", "room", String.valueOf(roomId),
                    "focus", roomInfoView.isChecked() ? "0" : "1");
        } else if (id == R.id.btn_comment) {
            inputLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            commentController.inputField.requestFocus();
        } else if (id == R.id.btn_sing) {
            KtvSingFragment dialog = new KtvSingFragment();
            Bundle args = new Bundle();
            // "manager" is true only when the room info is known and lists the current user as
            // admin.
            args.putBoolean("manager", presenter.roomInfo != null && presenter.roomInfo.isAdmin(UserInfoManager.getInstance().myUid));
            dialog.setArguments(args);
            dialog.show(getChildFragmentManager(), "KtvSingFragment");
        } else if (id == R.id.btn_choose_song) {
            new ChosenSongDialogFragment().show(getChildFragmentManager(), "ChosenSongDialogFragment");
        } else if (id == R.id.btn_gift) {
            GiftGivingDialog.newInstance(1, String.valueOf(roomId), true).show(getChildFragmentManager(), "GiftGivingDialog");
        } else if (id == R.id.btn_gift_box) {
            // The button is disabled at once, so further taps send no more open requests while
            // this one is out.
            giftBoxView.setEnabled(false);
            KtvProtoController.instance.sendRoomRequest("room.openGiftBox", null, new app.ui.listeners.GiftBoxOpenCallback(this));
        } else if (id == R.id.btn_message) {
            // Each tap adds a new KtvIMFragment over the room in audio_setting_container.
            KtvIMFragment fragment = new KtvIMFragment();
            getChildFragmentManager().beginTransaction().add(R.id.audio_setting_container, fragment, "KtvIMFragment")
                    .commitAllowingStateLoss();
        } else if (id == R.id.unread_msg) {
            // Tapping the badge turns auto-scroll back on, clears the count and jumps to the last
            // line.
            autoScroll = true;
            unreadCount = 0;
            unreadMsgView.setVisibility(View.GONE);
            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        }
    }

    /**
     * 2119 / 2120: a presenter took or left the mic. 2100 / 2105: the room was edited in its
     * settings, or got a new cover or background; it is read again as on entry (the settings' copy
     * can hold values from before an earlier edit). 2115: our own sound effect was chosen.
     */
    public void onEventMainThread(ShowEvent event) {
        // Other event types are ignored.
        if (event.type == 2119 || event.type == 2120) {
            updatePresenterMicButton();
        } else if (event.type == 2100 || event.type == 2105) {
            presenter.songDataMgr.getRoom(roomId);
        } else if (event.type == 2115) {
            presenter.soundPoolManager.playSingleEffect((String) event.data);
        }
    }

    @Override
    public void onChatMsg(ChatInfo chatInfo) {
        LinkedList<ChatInfo> messages = chatAdapter.messages;
        // Appending comes first, then trimming: the 201st line removes the oldest, so the removal
        // notice at 0 comes before the insertion notice at 199.
        messages.add(chatInfo);
        // The chat keeps the latest 200 lines.
        if (messages.size() > 200) {
            messages.removeFirst();
            chatAdapter.notifyItemRemoved(0);
        }
        chatAdapter.notifyItemInserted(messages.size() - 1);
        // Lines that arrive while the user has scrolled away are counted, so three such lines show
        // "3" on the badge.
        if (autoScroll) {
            chatRecyclerView.scrollToPosition(messages.size() - 1);
        } else {
            unreadCount++;
            unreadMsgView.setText(String.valueOf(unreadCount));
            unreadMsgView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAtClicked(long userId, String userName) {
        AtTextWatcher.AtUser user = new AtTextWatcher.AtUser();
        // The id is narrowed to int, keeping its low 32 bits.
        user.uid = (int) userId;
        user.nick = userName;
        commentController.atTextWatcher.atUsers.add(user);
        // The mention is "@" plus the name plus U+2005, a four-per-em space, and the input panel
        // then opens in place of the bottom bar.
        commentController.inputField.append("@" + userName + "\u2005");
        inputLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onQueueReset() {
        updatePresenterMicButton();
    }

    /**
     * Single-item updates do not change the mic button, so nothing happens here.
     */
    @Override
    public void onQueueItemUpdated(int index) {
    }

    @Override
    public void onQueueUpdated() {
        updatePresenterMicButton();
    }

    @Override
    public void onQueueItemRemoved(int index) {
        updatePresenterMicButton();
    }

    /** The server let us in. */
    public void onJoined() {
        // joinedRoom stays true until showLoading resets it.
        joinedRoom = true;
        setLoadingVisible(false);
        updateOnlineCount();
    }

    /**
     * A room with a password asks for it (again after a wrong one); any other refusal closes the
     * room.
     */
    public void onJoinFailed(int code) {
        setLoadingVisible(false);
        if (presenter != null && presenter.roomInfo != null && presenter.roomInfo.needPassword) {
            // A non-empty roomCode means a code was already submitted, so the failure tip shows
            // before the dialog asks again.
            if (!TextUtils.isEmpty(presenter.roomCode)) {
                TipHelper.showStringRes(R.string.password_check_fail, Toast.LENGTH_SHORT);
            }
            KtvPasswordDialog dialog = KtvPasswordDialog.newInstance("", presenter.roomInfo.roomName);
            dialog.callback = new KtvPasswordDialog.OnCallback() {
                @Override
                public boolean onPasswordEntered(String password) {
                    if (presenter != null) {
                        // The dialog retries the join through the presenter with the entered text.
                        presenter.joinRoom(password);
                    }
                    return true;
                }
            };
            dialog.show(getChildFragmentManager(), "KtvPasswordDialog");
            return;
        }
        // Any refusal for a room without a password logs the code, shows a tip and closes the
        // activity.
        logInfo("join failed: " + code);
        TipHelper.showStringRes(R.string.tip_not_in_room, Toast.LENGTH_SHORT);
        getActivity().finish();
    }

    public void onKicked() {
        TipHelper.showStringRes(R.string.ktv_kicked_off_room, Toast.LENGTH_SHORT);
        getActivity().finish();
    }

    /**
     * The task runs only from the granted callback; both rationale texts are the same string, and
     * a refusal runs nothing here.
     */
    public void checkRecordPermission(final StartTalkingTask task) {
        String message = getString(R.string.permission_reject_never_common);
        PermissionUtils.requestRecordAudio(getActivity(), message, message, new PermissionUtils.SimplePermissionListener() {
            @Override
            public void onPermissionGranted(int requestCode) {
                task.run();
            }
        });
    }

    public boolean isPresenterMicOn() {
        int presenterUid = KtvDataManager.instance.presenterUid;
        // A presenterUid of 0 or below means no presenter, so the result is false.
        return presenterUid > 0 && UserInfoManager.getInstance().isMyUid(presenterUid);
    }

    public void updatePresenterMicButton() {
        // The button shows only for the user who is presenter. While the presenter is singing it
        // is selected and a tap stops talking; otherwise a tap starts it.
        boolean onMic = isPresenterMicOn();
        micButton.setVisibility(onMic ? View.VISIBLE : View.GONE);
        micButton.setSelected(presenter != null && presenter.isSinging());
        micButton.setOnClickListener(presenter != null && presenter.isSinging()
                ? new StopTalkingClickListener(this) : new StartTalkClickListener(this));
    }

    /** 0: the normal bar; other states hide the input. */
    public void setBottomStatus(int status) {
        bottomBar.setVisibility(View.VISIBLE);
        // Only status 0 hides the input, and other values leave its visibility as it was; the bar
        // is always shown and the mic button refreshed.
        if (status == 0) {
            inputLayout.setVisibility(View.GONE);
        }
        updatePresenterMicButton();
    }

    public void hideAllInputPanels() {
        hideKeyboard(commentController.inputField);
        inputLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    public void onKeyboardOpened(int offsetX, int offsetY) {
        // The input rises by the keyboard's vertical offset; the horizontal offset is not used.
        inputLayout.setTranslationY(-offsetY);
    }

    public void onKeyboardClosed() {
        inputLayout.setTranslationY(0);
    }

    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showLoading() {
        // Marks the room as not joined until onJoined runs again.
        joinedRoom = false;
        setLoadingVisible(true);
    }

    public void showNetErrorWhenReady(String message) {
        setLoadingVisible(false);
        showWarningDialog(message);
    }

    public void showWarningDialog(String message) {
        // Nothing is shown once the fragment is no longer active; otherwise the dialog is kept in
        // confirmDialog.
        if (!isActive()) {
            return;
        }
        confirmDialog = Alert.showUpdateDialog(getActivity(), getString(R.string.title_tip), message, getString(R.string.ok),
                null, new app.ui.listeners.ClearDialogClickListener(this), null);
    }

    public void loadBackground(String url, boolean isCover) {
        Glide.with(this).load(url).into(backgroundView);
        // A cover is drawn at 30% opacity and a background at full opacity.
        backgroundView.setAlpha(isCover ? 0.3f : 1f);
    }

    public void showRoomNotice(String title, String notice) {
        // An empty notice is dropped; the title is passed on as given.
        if (!TextUtils.isEmpty(notice)) {
            KtvDataManager.instance.addNotice(title, notice);
        }
    }

    public void notifyOnlineAdapter(int count, boolean cleared) {
        // Both parameters are unused: the whole list is redrawn and the count read again.
        onlineAdapter.notifyDataSetChanged();
        updateOnlineCount();
    }

    public void updateOnlineCount() {
        // The count is the size of singerUids, the same list that onlineAdapter shows.
        onlineCountView.setText(String.valueOf(KtvDataManager.instance.singerUids.size()));
    }

    public void updateImUnreadCount() {
        int count = 0;
        SparseIntArray counts = ChatMsgHelper.getInstance().unreadCounts;
        // Sums every conversation's unread count from ChatMsgHelper: counts of 3 and 2 show "5",
        // and a total of 0 leaves the text empty.
        for (int i = 0; i < counts.size(); i++) {
            count += counts.valueAt(i);
        }
        messageButton.setText(count > 0 ? String.valueOf(count) : "");
    }

    /** The singer now on the mic; null clears the singer area. */
    public void setCurrentUser(UserInfo user, String songName) {
        // The song name is stored even when user is null.
        currentUserTag = songName;
        if (user == null) {
            singerAvatar.setVisibility(View.GONE);
            singerName.setText("");
            return;
        }
        singerAvatar.setVisibility(View.VISIBLE);
        singerAvatar.setUid(user.uid);
        singerAvatar.loadAvatar(Glide.with(this), user.uid);
        // With a song the text reads "nick - song"; without one it is just the nickname.
        singerName.setText(songName == null ? user.nickname : user.nickname + " - " + songName);
    }

    public void hideCountdown() {
        // Setting the flag also stops a tick that is already running, since timerTick checks it
        // first.
        timerStopped = true;
        handler.removeCallbacks(timerTick);
        playTimeView.setVisibility(View.GONE);
    }

    public void resetSongState(boolean stopCountdown) {
        if (stopCountdown) {
            hideCountdown();
        }
        // The lyric is cleared and hidden and both loading indicators go away, whether or not the
        // countdown is stopped.
        setupLyric(null, false, null);
        setLyricVisible(false);
        loadingLyricView.setVisibility(View.GONE);
        loadingLyricFailedView.setVisibility(View.GONE);
    }

    public void setLyricVisible(boolean visible) {
        lyricView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // A shown lyric replaces the loading indicator; hiding the lyric leaves that indicator
            // as it is.
            loadingLyricView.setVisibility(View.GONE);
        }
    }

    /** A null file clears the lyric. */
    public void setupLyric(File lyric, boolean plainText, File payload) {
        // A null file passes a null path to the lyric view, and invalidate redraws it straight
        // away.
        lyricView.loadLyric(lyric == null ? null : lyric.getAbsolutePath(), null, plainText);
        lyricView.invalidate();
    }

    public void showSingOverDialog(int praise, int listeners, int gifts, int fans) {
        SingOverDialog dialog = new SingOverDialog();
        Bundle args = new Bundle();
        // The four numbers go as one comma-joined string: 12 praise, 30 listeners, 5 gifts and 2
        // fans give "12,30,5,2".
        args.putString("args", praise + "," + listeners + "," + gifts + "," + fans);
        dialog.setArguments(args);
        dialog.showSafely(getChildFragmentManager());
    }

    public void updateHeart(boolean sent) {
        // Only true changes the button; false leaves it activated if it already was.
        if (sent) {
            micButton.setActivated(true);
        }
    }

    public void showGiftOrTip(int style, String alias, String content, Object... images) {
        // Only alias and content reach the tip; style and images are not used.
        redEnvelopeTip.setText(alias + " " + content);
        redEnvelopeTip.setVisibility(View.VISIBLE);
    }

    /** Plays the next queued big animation; its end plays the one after. */
    public void showBigAnimation() {
        // Each call shows one entry and schedules the next call three seconds later, so a single
        // call drains the whole queue. An empty queue hides both views and clears
        // animationPlaying, and the chain also stops when onDestroyView clears the handler.
        final IKtvAnimationInfo info = animationQueue.poll();
        if (info == null) {
            animationPlaying = false;
            svgaImageView.setVisibility(View.GONE);
            animationText.setVisibility(View.GONE);
            return;
        }
        animationPlaying = true;
        svgaImageView.setVisibility(View.VISIBLE);
        animationText.setVisibility(View.VISIBLE);
        info.buildUI(svgaImageView, animationText, animationText.getPaint().getFontMetricsInt());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBigAnimation();
            }
        }, 3000);
    }

    public void setRedEnvelopeCount(int count) {
        redEnvelopeCountView.setText(String.valueOf(count));
        // A count of 0 or below hides the counter.
        redEnvelopeCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void updateRedEnvelopeCount(int count) {
        setRedEnvelopeCount(count);
    }

    public void clearRedEnvelopes() {
        setRedEnvelopeCount(0);
        redEnvelopeView.setVisibility(View.GONE);
    }

    /** type 0: a new envelope to open; 1: the open result (record is the caller's share, if any). */
    public void showRedEnvelope(int type, RedEnvelopesInfo info, RedEnvelopesRecordInfo record) {
        updateRedEnvelopeView(type, info, record);
    }

    public void updateRedEnvelopeView(int type, RedEnvelopesInfo info, RedEnvelopesRecordInfo record) {
        // Without envelope info nothing changes.
        if (info == null) {
            return;
        }
        RedEnvelopesView view = redEnvelopeView;
        view.info = info;
        view.resetOpenButton();
        view.nameText.setText(info.username);
        view.avatar.loadAvatar(Glide.with(this), info.uid);
        // Type 0 shows the open button and the sender's message. Any other type hides the button
        // and shows the caller's share as nickname and coins, or the not-in-room tip when there is
        // no record.
        view.openButton.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        view.contentText.setText(type == 0 ? info.mess
                : record == null ? getString(R.string.tip_not_in_room) : record.nickname + " " + record.coins);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOpenError(int rid) {
        // After a failed open, the open records of envelope rid are requested.
        SongDataMgr.getInstance().packetOpenRecord(rid, 0, 20);
    }

    @Override
    public boolean shouldOpen(boolean open) {
        if (presenter != null) {
            // The opening flag is cleared, and the choice is returned unchanged.
            presenter.redEnvelopeOpening = false;
        }
        return open;
    }

    @Override
    public void onOpened(RedEnvelopesInfo info) {
        if (presenter != null) {
            // The flag is set before the open request goes out with the packet id and the room.
            presenter.redEnvelopeOpening = true;
        }
        SongDataMgr.getInstance().request(null, "redpacket.openRoomPacket", "cmd", "redpacket.openRoomPacket",
                "packetId", String.valueOf(info.packetId), "room", String.valueOf(roomId));
    }

    public void openPluginWebView(ArrayList<PluginInfo> plugins) {
        // A null or empty list opens nothing; only the first plugin's url and name are used.
        if (plugins == null || plugins.isEmpty()) {
            return;
        }
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("ACTION_WEBVIEW_URL", plugins.get(0).url);
        intent.putExtra("ACTION_WEBVIEW_TITLE", plugins.get(0).name);
        startActivity(intent);
    }
}
