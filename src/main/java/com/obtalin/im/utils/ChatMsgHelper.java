package com.obtalin.im.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.database.ThreadDbHandler;
import com.obtalin.AppData;
import com.obtalin.event.EventData;
import com.obtalin.event.IMEvent;
import com.obtalin.event.ShowEvent;
import com.obtalin.im.ChatFileDownloadListener;
import com.obtalin.im.IMProto;
import com.obtalin.im.IMProtoControler;
import com.obtalin.im.ImListener;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.model.ChatMessage;
import com.obtalin.im.model.RecordListInfo;
import com.obtalin.model.NoticeWorkInfo;
import com.obtalin.model.UserInfo;
import com.obtalin.util.TimeFormatHelper;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the conversations of the logged-in user: sends messages, stores what arrives, and keeps
 * the conversation list with its unread counts. Runs on the main thread; it is the chat
 * connection's listener.
 */
public class ChatMsgHelper implements ImListener {
    private static final String TAG = "ChatMsgHelper";
    public static ChatMsgHelper instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<RecordListInfo> recordList = new ArrayList<>();
    public final SparseArray<RecordListInfo> recordInfos = new SparseArray<>();
    public final SparseIntArray unreadCounts = new SparseIntArray();
    public final SparseArray<Long> lastMsgTimes = new SparseArray<>();
    /** Last message of each conversation. */
    public final SparseArray<ChatInfo> chatInfos = new SparseArray<>();
    /** Messages that arrived before the conversation list was loaded. */
    public final LinkedList<ChatMessage> chatMsgs = new LinkedList<>();
    /** Outgoing messages waiting for their send result, by msgId and by send time. */
    public final HashMap<Long, ChatInfo> messagesById = new HashMap<>();
    public final HashMap<Long, ChatInfo> sendingMsgs = new HashMap<>();
    /** Media messages whose file is still uploading, by msgId. */
    public final HashMap<Long, ChatInfo> uploadingMsgs = new HashMap<>();
    /** Voice messages whose file is still downloading. */
    public final ArrayList<ChatMessage> downloadingMsgs = new ArrayList<>();
    /** Incoming messages counted unread, and those read since. */
    public final ArrayList<ChatInfo> unreadMsgs = new ArrayList<>();
    public final ArrayList<ChatInfo> readMsgs = new ArrayList<>();
    /** The conversation shown on screen, whose new messages are not counted unread. */
    public int chatingUid;

    public ChatMsgHelper() {
        IMProtoControler.getInstance().listener = this;
    }

    public static ChatMsgHelper getInstance() {
        synchronized (ChatMsgHelper.class) {
            if (instance == null) {
                instance = new ChatMsgHelper();
            }
        }
        return instance;
    }

    /**
     * The type the receiver shows for a type the sender stored: a sent text (1) arrives as 0, a
     * sent voice (15) as 14, a photo (17) as 16, the sent cards 7/9/11/21 as 8/10/12/20.
     */
    public static int receivedType(int type) {
        switch (type) {
            case 1:
            case 15:
            case 17:
            case 21:
                return type - 1;
            case 7:
            case 9:
            case 11:
                return type + 1;
            default:
                return type;
        }
    }

    public static void saveMessage(ChatInfo info) {
        IMDBHelper.getInstance().saveChat(AppData.instance.tokenInfo.uid, info);
    }

    public int getUnreadCount(int uid) {
        return unreadCounts.get(uid);
    }

    public void setUnread(int uid, int count) {
        ChatRecordHelper.instance.unreadCount += count - unreadCounts.get(uid);
        if (count > 0) {
            unreadCounts.put(uid, count);
        } else {
            unreadCounts.delete(uid);
        }
    }

    public void enqueueSend(final ChatInfo info, final boolean save) {
        handler.post(() -> sendMessage(info, save));
    }

    /**
     * save adds the message to its conversation first; a media message already shown while it
     * uploaded is sent with save false.
     */
    public void sendMessage(ChatInfo info, boolean save) {
        long time = System.currentTimeMillis();
        while (sendingMsgs.containsKey(time)) {
            time++;
        }
        info.timeMillis = time;
        info.send_state = ChatInfo.SEND_STATE_ING;
        uploadingMsgs.remove(info.msgId);
        if (save) {
            addMessages(Collections.singletonList(info));
        }
        IMProtoControler controler = IMProtoControler.getInstance();
        if (!controler.isLogined()) {
            onSendResult(info, -1);
            return;
        }
        sendingMsgs.put(time, info);
        messagesById.put(info.msgId, info);
        controler.sendMessage(info.uid, info.type, wireMessage(info), time);
    }

    /**
     * Photos and voices travel as {"url",...}; everything else as the content itself.
     */
    public static String wireMessage(ChatInfo info) {
        try {
            if (info.type == 17) {
                return new JSONObject().put("url", info.url).put("width", info.imgWidth)
                        .put("height", info.imgHeight).toString();
            }
            if (info.type == 15) {
                return new JSONObject().put("url", info.url).put("time", info.voiceTime).toString();
            }
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, "wireMessage error");
        }
        return info.content;
    }

    private void onSendResult(ChatInfo info, int result) {
        messagesById.remove(info.msgId);
        info.send_state = result == 0 ? ChatInfo.SEND_STATE_SUCCESS : ChatInfo.SEND_STATE_FAILED;
        saveMessage(info);
        EventBus.getDefault().post(new IMEvent.IMMessageChanged(info));
    }

    /**
     * Adds messages, oldest first, to their conversations: database, conversation list, and the
     * open chat (event 2128).
     */
    public void addMessages(List<ChatInfo> infos) {
        for (ChatInfo info : infos) {
            store(info, false);
        }
    }

    private void store(ChatInfo info, boolean incoming) {
        int uid = info.uid;
        if (info.timeMillis <= 0) {
            info.timeMillis = System.currentTimeMillis();
        }
        info.time = TimeFormatHelper.instance.formatTime(info.timeMillis, false);
        if (lastMsgTimes.get(uid, -1L) < info.timeMillis) {
            lastMsgTimes.put(uid, info.timeMillis);
        }
        if (info.uploadState == ChatInfo.UPLOAD_ING && (info.type == 15 || info.type == 17)) {
            uploadingMsgs.put(info.msgId, info);
        }
        RecordListInfo record = recordInfos.get(uid);
        if (record == null) {
            record = new RecordListInfo();
            record.recordId = uid;
            recordInfos.put(uid, record);
        } else {
            recordList.remove(record);
        }
        recordList.add(0, record);
        if (info.name != null && (incoming || record.coverUrl == null)) {
            record.coverUrl = info.name;
        }
        record.title = info.content;
        record.createTime = info.timeMillis;
        record.updateTime = info.timeMillis;
        record.filePath = null;
        if (incoming && uid != chatingUid) {
            setUnread(uid, unreadCounts.get(uid) + 1);
            unreadMsgs.add(info);
        }
        record.type = unreadCounts.get(uid);
        record.status = record.type > 0 ? 1 : 0;
        chatInfos.put(uid, info);

        ThreadDbHandler.DbParams params = new ThreadDbHandler.DbParams();
        params.loginId = AppData.instance.tokenInfo.uid;
        params.uid = record.type;
        params.data = info;
        params.recordInfo = record;
        IMDBHelper.getInstance().dbHandler.obtainMessage(13, params).sendToTarget();

        ArrayList<ChatInfo> shown = new ArrayList<>();
        shown.add(info);
        EventBus.getDefault().post(new ShowEvent(2128, uid, shown));
        EventBus.getDefault().post(new EventData(2029));
        if (incoming) {
            EventBus.getDefault().post(new EventData(2025));
            EventBus.getDefault().post(new ShowEvent(2025, uid));
        }
    }

    /**
     * A voice message is shown once its file is downloaded; everything else at once.
     */
    @Override
    public void onChatMessage(int fromID, String fromNick, long sevTime, int msgType, String msg) {
        ChatMessage message = new ChatMessage(fromID, fromNick, sevTime, msgType, msg);
        if (msgType == 15) {
            String url = parseJson(msg).optString("url");
            File file = new File(VoicePathUtils.getInstance().chatVoiceDir, sevTime + "_" + fromID + ".aac");
            if (DownloadQueueHelper.instance == null) {
                DownloadQueueHelper.instance = new DownloadQueueHelper();
            }
            downloadingMsgs.add(message);
            DownloadQueueHelper.downloadTask.enqueue(url, file, new ChatFileDownloadListener(message, file));
            return;
        }
        receiveMessage(message);
    }

    private static JSONObject parseJson(String msg) {
        try {
            return new JSONObject(msg);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public void receiveMessage(ChatMessage message) {
        downloadingMsgs.remove(message);
        if (ChatRecordHelper.instance.state != 2) {
            chatMsgs.add(message);
            if (ChatRecordHelper.instance.state == 0) {
                ChatRecordHelper.instance.loadRecords();
            }
            return;
        }
        ChatInfo info = new ChatInfo();
        info.uid = message.fromUid;
        info.name = message.fromNick;
        info.timeMillis = message.time;
        info.type = receivedType(message.type);
        info.content = message.msg;
        info.send_state = ChatInfo.SEND_STATE_SUCCESS;
        info.uploadState = ChatInfo.UPLOAD_COMPELETE;
        info.read_state = ChatInfo.NO_READ;
        if (info.type == 14 || info.type == 16) {
            JSONObject media = parseJson(message.msg);
            info.url = media.optString("url");
            info.content = info.type == 14 ? message.localPath : info.url;
            info.voiceTime = media.optInt("time");
            info.imgWidth = media.optInt("width");
            info.imgHeight = media.optInt("height");
        }
        store(info, true);
    }

    public void onRecordsLoaded() {
        EventBus.getDefault().post(new EventData(2029));
        while (!chatMsgs.isEmpty()) {
            receiveMessage(chatMsgs.removeFirst());
        }
    }

    /**
     * Opening a conversation reads it: its unread count is cleared, in memory and stored.
     */
    public void readRecord(int uid) {
        for (Iterator<ChatInfo> it = unreadMsgs.iterator(); it.hasNext(); ) {
            ChatInfo info = it.next();
            if (info.uid == uid) {
                it.remove();
                readMsgs.add(info);
            }
        }
        RecordListInfo record = recordInfos.get(uid);
        setUnread(uid, 0);
        if (record != null && record.status != 0) {
            record.status = 0;
            record.type = 0;
            ThreadDbHandler.DbParams params = new ThreadDbHandler.DbParams();
            params.loginId = AppData.instance.tokenInfo.uid;
            params.data = record;
            IMDBHelper.getInstance().dbHandler.obtainMessage(7, params).sendToTarget();
        }
        EventBus.getDefault().post(new EventData(2029));
    }

    public void deleteRecord(int uid) {
        RecordListInfo record = recordInfos.get(uid);
        if (record != null) {
            recordInfos.remove(uid);
            recordList.remove(record);
        }
        setUnread(uid, 0);
        ThreadDbHandler.DbParams params = new ThreadDbHandler.DbParams();
        params.loginId = AppData.instance.tokenInfo.uid;
        params.uid = uid;
        IMDBHelper.getInstance().dbHandler.obtainMessage(11, params).sendToTarget();
        EventBus.getDefault().post(new EventData(2029));
    }

    /**
     * Deletes the stored messages of a conversation along with its unread state.
     */
    public void clearUnread(int loginId, int uid) {
        chatInfos.remove(uid);
        setUnread(uid, 0);
        ThreadDbHandler.DbParams params = new ThreadDbHandler.DbParams();
        params.loginId = loginId;
        params.uid = uid;
        IMDBHelper.getInstance().dbHandler.obtainMessage(5, params).sendToTarget();
        EventBus.getDefault().post(new EventData(2029));
    }

    public void updateUserInfo(UserInfo info) {
        RecordListInfo record = recordInfos.get(info.uid);
        if (record != null) {
            record.coverUrl = info.getDisplayName();
            record.description = info.head;
            EventBus.getDefault().post(new ShowEvent(2019, null));
        }
    }

    /**
     * Tells the chat server which KTV room the user is in, so friends can follow.
     */
    public void sendKtvJoinCommand(int roomId, int state) {
        try {
            IMProto.processCommand("im::setKtvRoom", new JSONObject().put("roomId", roomId).put("state", state).toString());
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, "sendKtvJoinCommand error");
        }
    }

    @Override
    public void onLogined() {
        EventBus.getDefault().post(new EventData(2021));
        ChatRecordHelper.instance.loadRecords();
    }

    @Override
    public void onLoginFailed(int result) {
        LogUtils.logPrint(TAG, "onLoginFailed " + result);
        EventBus.getDefault().post(new EventData(2022));
    }

    @Override
    public void onReconnecting(int attempt) {
        EventBus.getDefault().post(new EventData(2023));
    }

    /**
     * Messages still waiting for a send result will not get one: they are marked failed.
     */
    @Override
    public void onDisconnect(int result) {
        for (ChatInfo info : new ArrayList<>(sendingMsgs.values())) {
            onSendResult(info, result);
        }
        sendingMsgs.clear();
        EventBus.getDefault().post(new EventData(2024));
    }

    /**
     * The server's answer to a send, naming it by its send time; result 0 = delivered.
     */
    public void onSendResult(long time, int result) {
        ChatInfo info = sendingMsgs.remove(time);
        if (info != null) {
            onSendResult(info, result);
        }
    }

    /**
     * A notice (type 1 follow ... 8 gift, see PushStruct) becomes a push line in its system list:
     * comments and replies in -3, gifts in -5, the rest in -2.
     */
    @Override
    public void onHaloMessage(int type, int id, String json) {
        NoticeWorkInfo notice = new NoticeWorkInfo(parseJson(json));
        int list = type == 3 || type == 6 ? -3 : type == 8 ? -5 : -2;
        receiveMessage(new ChatMessage(list, notice.fromNick, System.currentTimeMillis(), 3,
                PushStruct.toPushString(notice, type)));
    }
}
