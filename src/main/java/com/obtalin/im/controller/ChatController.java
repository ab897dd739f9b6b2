/*
 * Drives one conversation screen inside a chat fragment. The constructor wires the message
 * RecyclerView, pull-to-refresh, an optional input bar and emoji controller, upload queues shared
 * per conversation, and a date-change receiver, then requests the first page of records. Records
 * are read on the IMDB database handler and come back as ShowEvent results. onEventMainThread
 * merges those results into the adapter's item list by replacing it, appending an older page, or
 * prepending new messages, filtering duplicate msgIds. Text is sent through ChatMsgHelper, while
 * recorded voice and picked photos pass through sendMediaFile into the queues. The loading and
 * hasMore flags gate paging: loadMessages sets loading, and the 2041 result clears it and
 * recomputes hasMore.
 */
package com.obtalin.im.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.chat.ChatRecordCallback;
import recordview.RecordViewHider;
import com.database.ThreadDbHandler;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.luck.picture.lib.basic.PictureSelectionCameraModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obtalin.AppApplication;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.component.ultraptr.PtrClassicFrameLayout;
import com.obtalin.component.ultraptr.mvc.NetworkUtils;
import com.obtalin.controller.BaseController;
import com.obtalin.event.IMEvent;
import com.obtalin.event.PageEvent;
import com.obtalin.event.ShowEvent;
import com.obtalin.im.adapter.ChatAdapter;
import com.obtalin.im.fragments.AttenDialogFragment;
import com.obtalin.im.fragments.IMChatFragment;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.utils.AutoRecordEditText;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.im.utils.ChatRecordHelper;
import com.obtalin.im.utils.FileUploadEncodeUtils;
import com.obtalin.im.utils.IMDBHelper;
import com.obtalin.im.utils.UploadQueueTask;
import com.obtalin.im.widget.RecordButton;
import com.obtalin.im.widget.RecordView;
import com.obtalin.im.widget.VoiceButton;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.util.ActivityUtils;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.DividerItemDecoration;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.NetWorkUtil;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.PhotoPickerHelper;
import com.obtalin.util.ReceiverRegistration;
import com.obtalin.util.ResUtils;
import com.obtalin.util.ScoreAndStrings;
import com.obtalin.util.TasksQueueHelper;
import com.obtalin.util.TimeFormatHelper;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.obtalin.util.ViewUtil;
import com.task.TaskManager;
import com.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import chatlistener.ChatClearClickListener;
import chatlistener.ChatImagePickTask;
import imchat.ClearMessageLongClickListener;
import chatlistener.ChatPtrHandler;
import chatlistener.ChatUserInfoClickListener;

/**
 * 聊天页pageController
 */

public class ChatController extends BaseController implements AttenDialogFragment.OnItemClickListener, OnDataCallBack {
    public final IMChatFragment fragment;
    public final FragmentActivity activity;
    /**
     * Conversation key that also selects the page mode: values above zero get the user-info menu,
     * non-negative values and -4 get the input bar, and negative values other than -4 are the only
     * ones that page through older records by scrolling.
     */
    public final int otherUid;
    public String otherName;
    /**
     * For positive uids and -4 it is reversed and stacks from the end, so adapter position 0 is
     * the bottom row next to the input bar. For all other uids it is a top-down list with
     * dividers.
     */
    public final LinearLayoutManagerEx layoutManager;
    public final PtrClassicFrameLayout refreshLayout;
    public final ChatAdapter adapter;
    public InputBar inputBar;
    public EmojiController emojiController;
    public final RecyclerView listView;
    public final RecordView recordView;
    public SongDataMgr songDataMgr;
    public DataResponseListener responseListener;
    /**
     * Recomputed on each page result: it is true only when more records exist and the conversation
     * is a positive uid or -4.
     */
    public boolean inputVisible;
    public TextView clearButton;
    public View tipsLayout;
    /**
     * Starts false, so the scroll listener does not page until a first result has arrived. Only
     * negative uids other than -4 can ever set it to true.
     */
    public boolean hasMore;
    // 分页加载控制
    public boolean loading;
    /**
     * Taken from TasksQueueHelper.imageQueues keyed by otherUid, so uploads begun under an earlier
     * controller for the same conversation are reused and rebound to this adapter.
     */
    public final UploadQueueTask imageQueue;
    public final UploadQueueTask voiceQueue;
    public ChatMsgHelper msgHelper;
    public ContentClickListener contentClickListener;

    /**
     * Callback for a tap on message content; this class declares the type and holds an instance in
     * contentClickListener.
     */
    public interface ContentClickListener {
        void onContentClick();
    }

    /**
     * Parses tab-separated content whose first field is a numeric type, then navigates. Types 1
     * and 2 open the user page for the uid in field 1, named by field 2. Types 3 to 8 open a work
     * page for the id in field 2, and only types 3 and 6 also pass the nested id from field 8.
     * Example: "1\t42\tBob" opens uid 42 named Bob. A non-numeric field throws
     * NumberFormatException, which is not caught here.
     */
    public static void handleChatInfoClick(ChatController controller, final ChatInfo chatInfo) {
        String[] arrays = chatInfo.content.split("\t");
        int type = Integer.valueOf(arrays[0]);
        long nestId = 0, singId = 0;
        int uid = 0;
        String name = "";
        switch (type) {
            case 1:
            case 2: {
                // Only types 1 and 2 check the field count up front; fewer than three fields shows
                // the invalid-data tip and stops.
                if (arrays.length < 3) {
                    TipHelper.showStringRes(R.string.data_invalidate, Toast.LENGTH_SHORT);
                    return;
                }
                uid = Integer.parseInt(arrays[1]);
                name = arrays[2];
                break;
            }
            // Types 3 and 6 need at least nine fields, because field 8 carries the nested id.
            // Shorter records show the comment-invalid tip and open nothing.
            case 3:
            case 6:
                name = arrays[3];
                singId = Long.parseLong(arrays[2]);
                uid = Integer.parseInt(arrays[1]);
                switch (type) {
                    case 3:
                    case 6:
                    {
                        if (arrays.length < 9) {
                            TipHelper.showStringRes(R.string.comment_invalidate, Toast.LENGTH_SHORT);
                            return;
                        }
                        nestId = Long.parseLong(arrays[8]);
                        break;
                    }
                }
                break;
            // Every other type reads uid, id and name from fields 1 to 3. One specific id value
            // ends the click without navigation.
            default: {
                singId = Long.parseLong(arrays[2]);
                if (singId == 692911L) {
                    return;
                }
                name = arrays[3];
                uid = Integer.parseInt(arrays[1]);
            }
        }

        // Nothing opens while the adapter has no controller attached.
        if (controller.adapter.controller != null) {
            switch (type) {
                case 1:
                case 2: {
                    IntentHelper.startUserInfoActivity(uid, name);
                    break;
                }
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    // The work page opens only if the network check against the current top
                    // activity allows it, and it is passed the fixed arguments 8 and
                    // "notification".
                    if (NetWorkUtil.checkNetworkAllowed(ActivityManager.getInstance().getTopActivity())) {
                        IntentHelper.startWorkActivity(8, "notification", singId, nestId);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Field initialisers such as recordListener and pickerListener run before this body, so
     * InputBar can register recordListener. The queues are fetched before the adapter exists and
     * bound to it afterwards with setAdapter. Event bus registration precedes loadMessages, so the
     * page result reaches onEventMainThread.
     */
    public ChatController(IMChatFragment fragment, View view, RecordView recordView, View viewEmoji, int otherUid, String otherName, boolean haveInputView) {
        this.fragment = fragment;
        activity = this.fragment.getActivity();
        msgHelper = ChatMsgHelper.instance;
        this.otherUid = otherUid;
        this.otherName = otherName;

        // Input bar and emoji controller exist only for non-negative uids and -4. Elsewhere both
        // stay null, and their uses in this class check for null.
        if (otherUid >= 0 || otherUid == -4) {
            inputBar = new InputBar(view);
            emojiController = new ChatEmojiController(this, activity, view, viewEmoji);
        }

        // 取得该会话的图片上传队列
        if (TasksQueueHelper.imageQueues == null) {
            TasksQueueHelper.log("ImageTaskQueue Is Empty");
            TasksQueueHelper.imageQueues = new SparseArray<>();
        }
        TasksQueueHelper.log("Image To Uid : " + otherUid);
        TasksQueueHelper.log("Image IndexOfKey : " + TasksQueueHelper.imageQueues.indexOfKey(otherUid));
        UploadQueueTask imageTask;
        // indexOfKey tells a present key from an absent one. A newly created queue is stored in
        // the static map so the next controller for this uid finds it.
        if (TasksQueueHelper.imageQueues.indexOfKey(otherUid) >= 0) {
            imageTask = TasksQueueHelper.imageQueues.get(otherUid);
        } else {
            imageTask = new UploadQueueTask();
            TasksQueueHelper.imageQueues.put(otherUid, imageTask);
        }
        imageQueue = imageTask;

        // 取得该会话的语音上传队列
        if (TasksQueueHelper.voiceQueues == null) {
            TasksQueueHelper.log("VoiceTaskQueue Is Empty");
            TasksQueueHelper.voiceQueues = new SparseArray<>();
        }
        TasksQueueHelper.log("Voice To Uid : " + otherUid);
        TasksQueueHelper.log("Voice IndexOfKey : " + TasksQueueHelper.voiceQueues.indexOfKey(otherUid));
        UploadQueueTask voiceTask;
        // Same lookup-or-create as for images, in a separate map keyed by the same uid.
        if (TasksQueueHelper.voiceQueues.indexOfKey(otherUid) >= 0) {
            voiceTask = TasksQueueHelper.voiceQueues.get(otherUid);
        } else {
            voiceTask = new UploadQueueTask();
            TasksQueueHelper.voiceQueues.put(otherUid, voiceTask);
        }
        voiceQueue = voiceTask;
        // 初始化列表视图
        listView = (RecyclerView) view.findViewById(R.id.im_chat_listview);

        // Uid 0 and negative uids other than -4 get a top-down list with half-dp dividers.
        // Positive uids and -4 take the reversed branch.
        if (otherUid != -4 && otherUid <= 0) {
            this.layoutManager = new LinearLayoutManagerEx(activity,
                    LinearLayoutManager.VERTICAL, false);
            //list添加分割线
            int color = ResUtils.getColor(R.color.dm_color_divider);
            ColorDrawable decorDrawable = new ColorDrawable(color);
            int decorSize = Util.dpToPxContext(activity, 0.5f);
            listView.addItemDecoration(new DividerItemDecoration(false, decorDrawable, decorSize, true, false));
        } else {
            this.layoutManager = new LinearLayoutManagerEx(activity,
                    LinearLayoutManager.VERTICAL,
                    true);
            this.layoutManager.setStackFromEnd(true);
        }
        listView.setLayoutManager(layoutManager);
        // Declares that adapter changes never resize the RecyclerView itself, so inserts do not
        // request a full relayout of the parent.
        listView.setHasFixedSize(true);
        RecyclerView.ItemAnimator itemAnimator = listView.getItemAnimator();
        // Change animations are off so that notifyItemChanged, used for message updates and upload
        // completion, redraws the row in place without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        if (inputBar != null) {
            inputBar.inputField.setUID(AppData.instance.tokenInfo.uid, otherUid);
        }

        //语音按钮.
        if (otherUid == -4) {
            // The left button toggles voice recording mode, so hiding it leaves -4 conversations
            // with text entry only.
            if (inputBar != null) {
                inputBar.leftButton.setVisibility(View.GONE);
            }
        }
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.recom_pull_refresh_view);
        ViewUtil.setupRefresh(refreshLayout, false);
        refreshLayout.setPtrHandler(new ChatPtrHandler(this));
        // Only positive uids show the user-info action. Every other uid gets the clear button and
        // empty-state tips instead.
        if (otherUid > 0) {
            ImageView userInfoView = (ImageView) view.findViewById(R.id.action_menu);
            userInfoView.setImageResource(R.drawable.user_info_icon);
            userInfoView.setVisibility(View.VISIBLE);
            userInfoView.setOnClickListener(new ChatUserInfoClickListener(this));
            inputVisible = false;
        } else {//系统消息
            inputVisible = false;
            // 删除按钮
            clearButton = (TextView) view.findViewById(R.id.action_right);
            // All tips setup sits inside this check, so a layout without the right action view
            // also leaves tipsLayout null.
            if (clearButton != null) {
                clearButton.setVisibility(View.VISIBLE);
                clearButton.setText(R.string.clear);
                //没有信息时 展示的提示语
                tipsLayout = view.findViewById(R.id.tips_layout);
                TextView tipsInfo = (TextView) view.findViewById(R.id.tips_info_tv);
                // Uids without a case here keep the layout's default tip text.
                switch (otherUid) {
                    case -2:
                        tipsInfo.setText(R.string.tips_no_notification);
                        break;
                    case -3:
                        tipsInfo.setText(R.string.tips_no_comment);
                        break;
                    case -5:
                        tipsInfo.setText(activity.getResources().getString(R.string.tips_no_gift));
                        break;
                }
                Resources resources = activity.getResources();
                Drawable img = resources.getDrawable(R.drawable.icon_happy_dv);
                tipsInfo.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);

                TextView tipsActionTV = (TextView) view.findViewById(R.id.tips_action_tv);
                tipsActionTV.setVisibility(View.GONE);
                clearButton.setOnClickListener(new ChatClearClickListener(this));
            }
        }
        listView.setOnTouchListener(new ChatTouchListener(this));
        //设置消息列表数据
        adapter = new ChatAdapter(this, otherUid, otherName);
        imageQueue.setAdapter(adapter);
        voiceQueue.setAdapter(adapter);
        adapter.itemClickListener = new ChatItemClickListener(this);
        adapter.longClickListener = new ClearMessageLongClickListener(this);
        listView.setAdapter(adapter);
        // Scroll paging is installed only for negative uids other than -4, which matches the only
        // case where hasMore can become true.
        if (otherUid < 0 && otherUid != -4) {  // 系统消息
            listView.addOnScrollListener(new ChatScrollListener());
        }

        // 系统消息默认不显示清除按钮
        if (otherUid <= 0 && otherUid != -4) {
            if (tipsLayout != null) {
                tipsLayout.setVisibility(View.VISIBLE);
            }
            if (clearButton != null) {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }
        scrollToLatest();

        // 监听日期变化广播消息
        IntentFilter dataChangeFilter = new IntentFilter();
        dataChangeFilter.addAction(Intent.ACTION_DATE_CHANGED);
        // On API 33 and above, registration goes through ReceiverRegistration.registerNotExported.
        // Earlier versions register directly on the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverRegistration.registerNotExported(activity, dateChangeReceiver, dataChangeFilter);
        } else {
            activity.registerReceiver(dateChangeReceiver, dataChangeFilter);
        }

        this.recordView = recordView;
        this.songDataMgr = SongDataMgr.getInstance();
        DataFilter dataFilter = new DataFilter();
        this.responseListener = new DataResponseListener(this);
        songDataMgr.registerListener(responseListener, dataFilter);

        // Must precede loadMessages so the page result event delivered later reaches this
        // controller.
        eventBus.register(this);
        // 开始消息加载
        loadMessages(0);
    }

    /**
     * A date change makes relative time labels stale. Labels are recomputed from the last item
     * backwards and the scan stops at the first item whose label comes out unchanged. Example: if
     * the last three labels change and the fourth does not, only those three are rewritten. Items
     * that are null or have timeMillis 0 are skipped without ending the scan. notifyDataSetChanged
     * then redraws every row.
     */
    public final BroadcastReceiver dateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                //刷新日期显示
                ArrayList<ChatInfo> items = adapter.items;
                for (int index = items.size() - 1; index >= 0; index--) {
                    ChatInfo info = items.get(index);
                    if ((info != null) && (info.timeMillis != 0)) {
                        String timeText = TimeFormatHelper.instance.formatRelativeTime(info.timeMillis, false);
                        if (timeText.equals(info.time)) {
                            break;
                        } else {
                            info.time = timeText;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Loads the next page when the user scrolls toward unloaded records and the last visible
     * position is within five of the end. Example: with 30 items and last visible position 25, 25
     * + 5 >= 30, so loadMessages(30) runs with the item count as the offset.
     */
    private class ChatScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter == null) {
                return;
            }
            // With nothing more to load or a request pending, it returns before any position
            // lookup, so one fling cannot queue many loads.
            if (!hasMore || loading) {
                return;
            }
            //只在向加载方向滚动时继续, 或者不是LinearLayoutManager
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            // In a reversed layout further records lie toward negative dy, and in a normal one
            // toward positive dy; scrolling the other way returns early. Managers that are not
            // linear skip this direction check.
            if (lm instanceof LinearLayoutManager) {
                if (((LinearLayoutManager) lm).getReverseLayout()) {
                    if (dy >= 0) {
                        return;
                    }
                } else {
                    if (dy <= 0) {
                        return;
                    }
                }
            }
            int lastItem = 0;
            if (lm instanceof LinearLayoutManager) {
                lastItem = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
            } else if (lm instanceof StaggeredGridLayoutManager) {
                // A staggered grid reports one last position per span, and the furthest of them is
                // used.
                int[] lastPositions = new int[((StaggeredGridLayoutManager) lm).getSpanCount()];
                ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(lastPositions);
                lastItem = findMax(lastPositions);
            } else if (lm != null) {
                // Other managers count every item as visible, so the threshold check passes at
                // once. With no manager, lastItem stays 0 and a load fires only when there are
                // five or fewer items.
                lastItem = lm.getItemCount() - 1;
            }

            if (lastItem + 5 >= adapter.getItemCount()) {
                loadMessages(ChatController.this.adapter.getItemCount());
            }
        }
    }

    public final PhotoPickerHelper.OnPhotoPickerCompleteListener<LocalMedia> pickerListener = new PhotoPickerHelper.OnPhotoPickerCompleteListener<LocalMedia>() {
        @Override
        public void onResult(ArrayList<LocalMedia> results) {
            // An empty selection is ignored. Otherwise the whole list is passed to
            // TaskManager.execute as a ChatImagePickTask.
            if (results.isEmpty() || results.isEmpty()) {
                return;
            }
            TaskManager.getInstance().execute(new ChatImagePickTask(ChatController.this, results));
        }
    };

    @Override
    public void onSuccess(String cmd, Object result, HashMap extra) {
        LogUtils.logPrint("ChatController", ScoreAndStrings.concat("Success ->  cmd : ", cmd));
        TextUtils.isEmpty(cmd);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, Parcelable id) {
        PhotoPickerHelper.OnPhotoPickerCompleteListener<LocalMedia> pickerListener = ChatController.this.pickerListener;
        FragmentActivity activity = ChatController.this.activity;
        switch (position) {
            case 0: {     // 相册
                PhotoPickerHelper.pickImages(activity, 5, pickerListener);
                break;
            }
            case 1: {  // 拍照
                // The camera opens only when the clicked view resolves to an activity.
                if (ActivityUtils.getActivity(view) != null) {
                    PictureSelector selector = PictureSelector.create(activity);
                    new PictureSelectionCameraModel(selector, com.luck.picture.lib.config.SelectMimeType.ofImage()).forResult(pickerListener);
                }
                break;
            }
        }
    }

    /**
     * Owns the bottom input row and its two modes: mode 1 shows the text field, and mode 2
     * replaces it with the record button. The send button and the right button share one slot, and
     * setSendButtonVisible shows and enables exactly one of them.
     */
    public final class InputBar implements View.OnClickListener, TextWatcher {

        public final AutoRecordEditText inputField;
        public final Button sendButton;
        public final ImageView leftButton;
        public final ImageView rightButton;
        public final RecordButton recordButton;
        // 1: 文字输入, 2: 语音录制
        public int inputMode = 1;

        public final RelativeLayout multiLayout;

        /**
         * Every view except multiLayout is used without a null check. The photo and camera entries
         * are wired only when multiLayout exists, and the panel starts hidden.
         */
        public InputBar(View view) {
            inputField = (AutoRecordEditText) view.findViewById(R.id.inputField);
            sendButton = (Button) view.findViewById(R.id.live_chat_send_msg);
            multiLayout = (RelativeLayout) view.findViewById(R.id.rl_multi_layout);
            leftButton = (ImageView) view.findViewById(R.id.img_left_button);
            rightButton = (ImageView) view.findViewById(R.id.img_right_button);
            recordButton = (RecordButton) view.findViewById(R.id.btn_record);

            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            sendButton.setOnClickListener(this);
            // recordListener is an initialised field of the outer controller by this point,
            // because field initialisers run before the constructor body that creates this
            // InputBar.
            recordButton.setOnStateChangeListener(ChatController.this.recordListener);
            inputField.addTextChangedListener(this);
            if (multiLayout != null) {
                multiLayout.setVisibility(View.GONE);
                multiLayout.findViewById(R.id.rl_photo_layout).setOnClickListener(this);
                multiLayout.findViewById(R.id.rl_camera_layout).setOnClickListener(this);
            }
        }

        /**
         * The hidden send button uses INVISIBLE and keeps its space, while the hidden right button
         * uses GONE.
         */
        public void setSendButtonVisible(boolean visible) {
            if (visible) {
                sendButton.setVisibility(View.VISIBLE);
                sendButton.setEnabled(true);
                rightButton.setVisibility(View.GONE);
                rightButton.setEnabled(false);
            } else {
                sendButton.setVisibility(View.INVISIBLE);
                sendButton.setEnabled(false);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs before afterTextChanged, which then sets visibility and enabled state through
            // setSendButtonVisible, so the final state follows the length after trimming.
            boolean enabled = !TextUtils.isEmpty(s);
            sendButton.setEnabled(enabled);
        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = s.length();
            Resources res;
            // Input is capped at 240 characters. Example: pasting up to length 250 shows the tip,
            // and characters 240 to 250 are replaced with nothing. That replace notifies this
            // watcher again with length 240, which passes the check.
            if (len > 240) {
                res = AppApplication.getAvalibleContext().getResources();
                String text = res.getString(R.string.word_less_than, 240);
                TipHelper.showText(text, Toast.LENGTH_LONG);
                s.replace(240, len, "");
            }
            setSendButtonVisible(s.length() > 0);
        }

        /**
         * Skips the keyboard and emoji steps when there is no emoji controller; the photo panel is
         * hidden either way.
         */
        public void closeEmojiAndPanels() {
            EmojiController emojiController = ChatController.this.emojiController;
            if (emojiController != null) {
                emojiController.hideKeyboard();
                emojiController.hideEmojiPanel();
            }
            hidePhotoPanel();
        }

        public void hidePhotoPanel() {
            if (multiLayout != null) {
                multiLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            PhotoPickerHelper.OnPhotoPickerCompleteListener<LocalMedia> listener = pickerListener;
            FragmentActivity activity = ChatController.this.activity;
            EmojiController controller = ChatController.this.emojiController;
            int id = view.getId();
            // Empty text or no network each stop with a tip before a message is built. Otherwise a
            // type 1 ChatInfo goes to msgHelper.sendMessage, and clearing the field re-runs the
            // watcher, which swaps the send button back out.
            if (id == R.id.live_chat_send_msg) {
                CharSequence text = inputField.getText();
                if (text == null || text.length() == 0) {
                    TipHelper.showStringRes(R.string.input_empty, Toast.LENGTH_SHORT);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    TipHelper.showStringRes(R.string.network_unavailable, Toast.LENGTH_SHORT);
                    return;
                }
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.type = 1;
                chatInfo.uid = otherUid;
                chatInfo.name = otherName;
                chatInfo.content = text.toString();
                msgHelper.sendMessage(chatInfo, true);
                inputField.setText("");
                return;
            }

            // Toggles between text mode and voice mode, closing the photo panel first in both
            // directions.
            if (id == R.id.img_left_button) {
                hidePhotoPanel();
                if (this.inputMode == 2) {
                    this.inputMode = 1;

                    leftButton.setImageResource(R.drawable.im_go_voice);
                    inputField.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.GONE);
                    setSendButtonVisible(false);
                } else {
                    this.inputMode = 2;

                    leftButton.setImageResource(R.drawable.im_go_text_input);
                    inputField.setVisibility(View.GONE);
                    recordButton.setVisibility(View.VISIBLE);

                    // Voice mode hides the send button and shows the right button directly, the
                    // same end state that setSendButtonVisible(false) produces.
                    sendButton.setVisibility(View.INVISIBLE);
                    sendButton.setEnabled(false);

                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setEnabled(true);

                    if (controller != null) {
                        EmojiController emojiController = controller;
                        emojiController.hideKeyboard();
                        emojiController.hideEmojiPanel();
                    }
                }
                return;
            }

            // Always returns to text mode first, then toggles the photo panel. Opening the panel
            // also closes the emoji panel and the keyboard.
            if (id == R.id.img_right_button) {
                leftButton.setImageResource(R.drawable.im_go_voice);
                inputField.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.GONE);
                setSendButtonVisible(false);
                this.inputMode = 1;

                if (multiLayout.getVisibility() == View.VISIBLE) {
                    hidePhotoPanel();
                } else {
                    if (controller != null) {
                        controller.hideEmojiPanel();
                        controller.hideKeyboard();
                    }
                    multiLayout.setVisibility(View.VISIBLE);
                }
                return;
            }

            // The panel is hidden before the gallery opens, and results go to pickerListener as in
            // onItemClick.
            if (id == R.id.rl_photo_layout) {
                hidePhotoPanel();
                PhotoPickerHelper.pickImages(activity, 5, listener);
                return;
            }
            if (id == R.id.rl_camera_layout) {
                if (ActivityUtils.getActivity(view) != null) {
                    PictureSelector selector = PictureSelector.create(activity);
                    new PictureSelectionCameraModel(selector, com.luck.picture.lib.config.SelectMimeType.ofImage()).forResult(listener);
                }
                hidePhotoPanel();
            }
        }
    }

    /**
     * For an existing file, builds a local message, queues it for upload, and adds it to the
     * message list; a missing file does nothing. Type 15 goes to the voice queue with its seconds
     * and type 17 to the image queue. Any other type is only added locally. Tags join kind, msgId
     * and uid with commas: a photo for uid 42 gets "Photo," followed by its msgId, then ",42".
     */
    public void sendMediaFile(int type, int seconds, File file) {
        if (file.exists()) {
            ChatInfo singleChat = new ChatInfo();
            singleChat.type = type;
            singleChat.uid = otherUid;
            singleChat.name = otherName;
            singleChat.content = file.getPath();
            // Marked as uploading with progress 0. It keeps that state until a 2127 event carrying
            // its msgId sets UPLOAD_COMPELETE.
            singleChat.uploadState = ChatInfo.UPLOAD_ING;
            singleChat.progress = 0;

            HashMap params = FileUploadEncodeUtils.buildUploadParams(otherUid);
            if (type == 15) {
                //发送录音
                singleChat.voiceTime = seconds;
                String tag = "Voice," + singleChat.msgId + "," + otherUid;
                voiceQueue.addTask(singleChat, tag, file, params, false);
            } else if (type == 17) {
                String tag = "Photo," + singleChat.msgId + "," + otherUid;
                imageQueue.addTask(singleChat, tag, file, params, true);
            }

            if (msgHelper != null) {
                msgHelper.addMessages(Collections.singletonList(singleChat));
            }
        }
    }

    /**
     * Maps RecordButton callbacks onto RecordView state values: 2 on start, 1 on move-out, 3 when
     * too short and 4 during countdown. Each callback makes the view visible if it was hidden, and
     * the state changes end with refreshState.
     */
    public final RecordButton.OnStateChangeListener recordListener = new RecordButton.OnStateChangeListener() {
        @Override
        public void onRecordEnd() {
            RecordView recordView = ChatController.this.recordView;
            // Outside state 2, a RecordViewHider is posted on the view's handler with a 250 ms
            // delay. In state 2 the view hides immediately.
            if (recordView.state != 2) {
                // 非录音状态时延迟隐藏提示
                recordView.handler.postDelayed(new RecordViewHider(recordView, 0), 250L);
                return;
            }
            recordView.showing = false;
            recordView.setVisibility(View.GONE);
        }

        @Override
        public void onRecordFinished(int seconds, String path) {
            RecordView recordView = ChatController.this.recordView;
            recordView.showing = false;
            recordView.setVisibility(View.GONE);
            sendMediaFile(15, seconds, new File(path));
        }

        @Override
        public void onRecordStart() {
            RecordView recordView = ChatController.this.recordView;
            recordView.state = 2;
            if (!recordView.showing) {
                recordView.showing = true;
                recordView.setVisibility(View.VISIBLE);
            }
            recordView.refreshState();

            //录音开始停止播放语音 VoiceButton.
            ChatAdapter adapter = ChatController.this.adapter;
            // playingMsgId -1 means nothing is playing. Otherwise the holder for that message is
            // looked up, and its button is stopped only if it is a voice holder that is still
            // playing.
            if (adapter != null && adapter.playingMsgId != -1) {
                RecyclerView.ViewHolder itemHolder = adapter.findViewHolderByMsgId(adapter.playingMsgId);
                if (itemHolder instanceof ChatAdapter.VoiceViewHolder) {
                    VoiceButton voiceButton = ((ChatAdapter.VoiceViewHolder) itemHolder).voiceButton;
                    if (voiceButton.playing) {
                        ChatInfo chatInfo = adapter.findItemByMsgId(adapter.playingMsgId);
                        voiceButton.stopPlaying(chatInfo, false);
                    }
                }
            }
        }

        @Override
        public void onVolumeChanged(int level) {
            RecordView recordView = ChatController.this.recordView;
            recordView.volumeLevel = level;
            if (!recordView.showing) {
                recordView.showing = true;
                recordView.setVisibility(View.VISIBLE);
            }
            // 按音量等级查找图片资源 v<level>
            String name = "v" + recordView.volumeLevel;
            try {
                // The icon is found by reflection on R.drawable: level 3 looks up the field v3 and
                // uses its id. A level without a matching field prints a stack trace and leaves
                // the icon unchanged.
                int resId = R.drawable.class.getDeclaredField(name).getInt(name);
                recordView.voiceIcon.setImageResource(resId);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCountdown(int seconds) {
            // Stores the remaining seconds before refreshState so the countdown state can show
            // them.
            RecordView recordView = ChatController.this.recordView;
            if (!recordView.showing) {
                recordView.showing = true;
                recordView.setVisibility(View.VISIBLE);
            }
            recordView.seconds = seconds;
            recordView.state = 4;
            recordView.refreshState();
        }

        @Override
        public void onRecordMoveOut() {
            RecordView recordView = ChatController.this.recordView;
            recordView.state = 1;
            if (!recordView.showing) {
                recordView.showing = true;
                recordView.setVisibility(View.VISIBLE);
            }
            recordView.refreshState();
        }

        @Override
        public void onTooShort() {
            RecordView recordView = ChatController.this.recordView;
            recordView.state = 3;
            if (!recordView.showing) {
                recordView.showing = true;
                recordView.setVisibility(View.VISIBLE);
            }
            recordView.refreshState();
        }
    };

    @Override
    public void onFailure(String cmd, ResponseError error, HashMap extra) {
        // Only logs the failed command; the error and extra are not used.
        LogUtils.logPrint("ChatController", ScoreAndStrings.concat("Faiture ->  cmd : ", cmd));
        TextUtils.isEmpty(cmd);
    }

    /**
     * Requests one page of 30 records by posting message 6 to the IMDB handler. The DbParams
     * fields carry other meanings here: loginId holds the other uid, uid holds the offset, and
     * time holds the page size. Example: loadMessages(30) asks for 30 records starting at offset
     * 30. The loading flag set here is cleared by the 2041 result handler.
     */
    public void loadMessages(int offset) {
        loading = true;
        ChatRecordHelper recordHelper = ChatRecordHelper.instance;
        int myUid = UserInfoManager.getInstance().myUid;
        int otherUid = this.otherUid;
        LogUtils.logPrint("ChatRecordHelper", "loadMsg ( start :  " + offset + "  Count : 30  OtherUid : " + otherUid + ")");
        IMDBHelper dbHelper = IMDBHelper.getInstance();
        ChatRecordCallback callback = new ChatRecordCallback(recordHelper, myUid, otherUid);
        // 在数据库线程中分页读取聊天记录
        ThreadDbHandler.DbParams params = new ThreadDbHandler.DbParams();
        params.loginId = otherUid;
        params.uid = offset;
        params.time = 30;
        params.callback = callback;
        dbHelper.dbHandler.obtainMessage(6, params).sendToTarget();
    }

    /**
     * Position 0 is the bottom row in the reversed layouts and the top row otherwise. An empty
     * adapter is left alone.
     */
    public void scrollToLatest() {
        if (listView != null && adapter != null) {
            if (adapter.getItemCount() > 0) {
                listView.scrollToPosition(0);
            }
        }
    }

    /**
     * Matches on conversation uid, then msgId, and updates the first matching loaded item in
     * place. Messages for other conversations, or ones not loaded, are ignored.
     */
    public void onEventMainThread(IMEvent.IMMessageChanged event) {
        ChatInfo chatInfo = event.chatInfo;
        if (chatInfo.uid == this.otherUid) {
            ChatAdapter adapter = this.adapter;
            if (adapter != null) {
                ArrayList<ChatInfo> items = adapter.items;
                for (int index = 0, size = items.size(); index < size; index++) {
                    ChatInfo info = items.get(index);
                    if (info.msgId == chatInfo.msgId) {
                        info.updateFrom(chatInfo);
                        adapter.notifyItemChanged(index);
                        return;
                    }

                }
            }
        }
    }

    /**
     * Dispatches on event type. 2041 and 2128 carry the conversation uid in param and act only
     * when it equals otherUid.
     */
    public void onEventMainThread(ShowEvent event) {
        int extraNum = event.type;
        PageEvent.OffsetRes response;
        switch (extraNum) {
            case 2041: {
                // A page result: offset 0 replaces the whole list, and any other offset appends
                // after the existing rows.
                if (this.otherUid == (Integer) event.param) {
                    this.loading = false;
                    response = (PageEvent.OffsetRes) event.data;
                    List<ChatInfo> list = response.items;
                    if (response.offset == 0) {
                        ChatAdapter chatAdapter = this.adapter;
                        ArrayList<ChatInfo> items = chatAdapter.items;
                        items.clear();
                        if (list != null && list.size() > 0) {
                            items.addAll(list);
                        }
                        chatAdapter.notifyDataSetChanged();
                        // For negative uids other than -4, a non-empty first page reveals the list
                        // and the clear button and hides the tips. An empty page leaves the empty
                        // state.
                        if (otherUid < 0 && otherUid != -4) {  // 只有系统消息才对消息条数进行处理
                            if (list.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                if (tipsLayout != null) {
                                    tipsLayout.setVisibility(View.GONE);
                                }
                                if (clearButton != null) {
                                    clearButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        scrollToLatest();

                    } else {
                        ChatAdapter chatAdapter2 = this.adapter;
                        ArrayList<ChatInfo> items2 = chatAdapter2.items;
                        // New messages prepended since the request can shift rows so that the page
                        // overlaps the current tail. The ids of the last min(new, old) rows are
                        // collected, and page items with those ids are dropped. Example: 40 rows
                        // and a page of 30 compare against rows 10 to 39.
                        int oldCount = items2.size();
                        int newCount = list.size();
                        // 滚动加载前，有新消息插入，去掉重复消息
                        if (newCount > 0 && oldCount > 0) {
                            int duplicateCount = Math.min(newCount, oldCount);
                            HashSet<Long> idSet = new HashSet<>();
                            for (int index = oldCount - duplicateCount; index < oldCount; index++) {
                                ChatInfo info = items2.get(index);
                                idSet.add(info.msgId);
                            }

                            List<ChatInfo> normalChatList = new ArrayList<>();
                            for (int index = 0; index < newCount; ++index) {
                                ChatInfo info = list.get(index);
                                if (!idSet.contains(info.msgId)) {
                                    normalChatList.add(info);
                                }
                            }
                            list = normalChatList;
                        }

                        // Only the surviving rows are appended and announced from oldCount onward.
                        if (list.size() > 0) {
                            items2.addAll(list);
                            chatAdapter2.notifyItemRangeInserted(oldCount, list.size());
                        }
                    }

                    if (this.refreshLayout != null) {
                        // refreshComplete is called only when the refresh layout's status is 3.
                        if (this.refreshLayout.status == 3) {
                            this.refreshLayout.refreshComplete();
                        }
                    }
                    // hasMore can become true only for negative uids other than -4, and
                    // inputVisible only for positive uids and -4. Example: a page for uid -2 with
                    // more records sets hasMore true and inputVisible false.
                    if (!response.hasMore) {
                        inputVisible = false;
                        this.hasMore = false;
                    } else {
                        inputVisible = otherUid > 0 || otherUid == -4;
                        hasMore = otherUid < 0 && otherUid != -4;
                    }
                }
                break;
            }
            case 2025: {
                // Makes the list visible once it holds any item.
                if (this.adapter.getItemCount() > 0) {
                    if (this.listView.getVisibility() != View.VISIBLE) {
                        this.listView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            // param is a comma string with exactly two parts, the first being a msgId. The first
            // item with that id is marked upload complete, saved to the database under the
            // logged-in uid, and redrawn. An unparsable id stays 0 and nothing changes.
            case 2127: {
                ChatAdapter adapter = this.adapter;
                if (adapter != null) {
                    String info = (String) event.param;
                    ArrayList<ChatInfo> items = adapter.items;
                    if (info != null) {
                        String[] ids = info.split(",");
                        if (ids.length == 2) {
                            long msgId = 0;
                            try {
                                msgId = Long.parseLong(ids[0]);
                            } catch (Exception e) {

                            }
                            if (msgId != 0 && items != null) {
                                int count = items.size();
                                int index = -1;
                                for (int i = 0; i < count; i++) {
                                    ChatInfo chatInfo = items.get(i);
                                    if (chatInfo != null && chatInfo.msgId == msgId) {
                                        index = i;
                                        chatInfo.uploadState = ChatInfo.UPLOAD_COMPELETE;
                                        IMDBHelper.getInstance().saveChat(AppData.instance.tokenInfo.uid, chatInfo);
                                        break;
                                    }

                                }
                                if (index != -1) {
                                    adapter.notifyItemChanged(index);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 2128: {
                // Prepends new messages for this conversation, except for uids -2, -3 and -5, then
                // scrolls to position 0.
                if (event.param != null && this.otherUid == (Integer) event.param
                        && otherUid != -2 && otherUid != -3 && otherUid != -5) {
                    ChatAdapter chatAdapter = this.adapter;
                    if (chatAdapter != null) {
                        List<ChatInfo> list = (List<ChatInfo>) event.data;
                        ArrayList<ChatInfo> items = chatAdapter.items;
                        int oldCount = items.size();
                        int newCount = list.size();
                        // 插入到列表头部前，去掉重复消息
                        if (newCount > 0 && oldCount > 0) {
                            int duplicateCount = Math.min(newCount, oldCount);
                            HashSet<Long> idSet = new HashSet<>();
                            // This compares against the newest min(new, old) rows at the head.
                            // Example: with 10 old and 3 new items, rows 0 to 2 are checked.
                            int checkCount = duplicateCount;
                            for (int index = 0; index < checkCount; index++) {
                                idSet.add(items.get(index).msgId);
                            }

                            List<ChatInfo> normalChatList = new ArrayList<>();
                            for (int index = 0; index < newCount; ++index) {
                                ChatInfo info = list.get(index);
                                if (!idSet.contains(info.msgId)) {
                                    normalChatList.add(info);
                                }
                            }
                            list = normalChatList;
                        }

                        if (list.size() > 0) {
                            // Each item is inserted at index 0, so the incoming order ends up
                            // reversed at the head: incoming [a, b] becomes [b, a, ...old].
                            for (int index = 0, size = list.size(); index < size; index++) {
                                items.add(0, list.get(index));
                            }
                            chatAdapter.notifyItemRangeInserted(0, list.size());
                        }
                    }
                    scrollToLatest();
                }
                break;
            }
        }
    }

    /**
     * An empty array yields Integer.MIN_VALUE, and adding 5 to it cannot reach any item count, so
     * no load fires.
     */
    private static int findMax(int[] lastPositions) {
        int max = Integer.MIN_VALUE;
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
