/*
 * Keeps the app-wide karaoke room session on top of IMProto: commands go out as kara:: strings
 * built with CmdBuilder, while room requests go through sendRoomRequest, which adds os and ver
 * fields. Incoming room events and chat lines arrive through onInvoke and onKaraMessage, are
 * posted to the main-thread handler and update the shared KtvDataManager, the data source and its
 * presenter. connect arms a 20 s timeout that onConnected cancels; a successful join calls
 * requestRoomInit, whose reply starts the heartbeat loop. Queue actions are throttled through
 * runningTasks, each name blocked until the matching server event removes it or 20 s pass.
 */
package com.obtalin.ktv;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

import com.obtalin.AppApplication;
import com.obtalin.Configure;
import com.obtalin.event.KtvEvent;
import com.obtalin.im.IMProto;
import com.obtalin.im.IMProtoControler;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.ktv.beans.KtvGiftBoxOpenTime;
import com.obtalin.ktv.beans.KtvQueueInfo;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.ktv.data.ChatInfo;
import com.obtalin.ktv.data.source.KtvLiveDataSourceImpl;
import com.obtalin.ktv.utils.KtvRoomRequestHelper;
import com.obtalin.ktv.utils.RoomRequestSentCallback;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.util.Constants;
import com.obtalin.util.StrCacheManager;
import com.tencent.mmkv.MMKV;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance built by getInstance uses a main-looper handler, so every posted event, heartbeat
 * and timeout runs on the main thread.
 */
public class KtvProtoController {
    public final HeartBeatRunnable heartBeatRunnable = new HeartBeatRunnable();
    public final HeartBeatCallback heartBeatCallback = new HeartBeatCallback();
    /**
     * Milliseconds: the connect timeout and how long a running task blocks a repeat.
     */
    public final long taskTimeoutMillis = 20000;
    /**
     * Fires taskTimeoutMillis after connect; if the connect is still pending and the heartbeat
     * flag is set, it marks the connect as failed and ends the data source session. onConnected
     * removes it before it can run.
     */
    public final Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (KtvProtoController.this.isHeartBeatActive && connectState == STATE_CONNECTING) {
                connectState = STATE_CONNECT_FAILED;
                KtvLiveDataSourceImpl dataSource = KtvProtoController.this.dataSource;
                if (dataSource != null) {
                    dataSource.endSession();
                }
            }
        }
    };
    public final JoinRoomTask joinRoomTask = new JoinRoomTask();
    /**
     * Set by connect when a handler exists; the connect timeout only fails the connect while it is
     * true.
     */
    public boolean isHeartBeatActive;
    public final Handler handler;
    /**
     * Task name to the start time in ms (a Long) of its last send; an entry is removed by the
     * matching server event or once it is 20 s old.
     */
    public final HashMap runningTasks;
    public final KtvRoomRequestHelper requestHelper;
    public final KtvDataManager dataManager;
    public static KtvProtoController instance;
    public boolean needHeartBeat = true;
    /**
     * Room that JoinRoomTask announces; set by sendRoomCommand and by a successful onJoinRoom.
     */
    public int roomId;
    public String roomToken;
    public int roomType;
    public final SparseBooleanArray pendingTasks = new SparseBooleanArray();
    public long sendCount;
    public long lastSendTime;
    public long receiveTime;
    /**
     * Own place in the queue, taken from onUpdateQueueAdd and sent by leaveQueue; 0 until such an
     * event arrives.
     */
    public int queueNumber;
    public int retryCount;
    public boolean isConnected;
    public int lastErrorCode;
    public int lastRequestCode;
    /**
     * 1 while connecting, 2 after onConnected, 3 after a connect timeout.
     */
    public int connectState;
    public KtvLiveDataSourceImpl dataSource;
    public int joinState;
    public boolean isLeaving;

    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECT_FAILED = 3;

    public KtvProtoController(Handler handler) {
        this.handler = handler;
        this.runningTasks = new HashMap();
        this.requestHelper = new KtvRoomRequestHelper();
        this.dataManager = KtvDataManager.instance;
    }

    public final void connect() {
        LogUtils.logPrint("KtvProtoController", "kara::connect");
        sendCommand("kara::connect");
        // The presenter gets connection event 2 when connecting starts, and event 1 when
        // onConnected arrives.
        this.connectState = STATE_CONNECTING;
        KtvLiveDataSourceImpl dataSource = this.dataSource;
        if (dataSource != null) {
            KtvLivePresenter presenter = dataSource.presenter;
            if (presenter != null) {
                presenter.handleConnectionEvent(2);
            }
        }
        this.needHeartBeat = true;
        if (this.handler != null) {
            this.isHeartBeatActive = true;
            // Removing first keeps a single pending timeout when connect is called again; with a
            // null handler no timeout is armed and isHeartBeatActive keeps its old value.
            this.handler.removeCallbacks(this.connectTimeoutTask);
            this.handler.postDelayed(this.connectTimeoutTask, this.taskTimeoutMillis);
        }
    }

    /**
     * Sends room.heartBeat; on success the reply's data.interval in seconds sets the next beat,
     * e.g. 15 gives 15000 ms; result -1 retries after 1 s; any other result, or a missing or zero
     * interval, ends the loop.
     */
    private class HeartBeatRunnable implements Runnable {
        @Override
        public void run() {
            IMProto.IRoomRequestResponse cb = new IMProto.IRoomRequestResponse() {
                @Override
                public void onResponse(int result, JSONObject response) {
                    if (result == 0) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            int interval = data.optInt("interval");
                            if (interval > 0) {
                                scheduleHeartBeat(KtvProtoController.this, interval * 1000);
                            }
                        }
                    } else if (result == -1) {
                        scheduleHeartBeat(KtvProtoController.this, 1000L);
                    }
                }
            };
            // A null data object makes sendRoomRequest send only the os and ver fields.
            sendRoomRequest("room.heartBeat", null, cb);
        }
    }

    /**
     * Reply handler for room.init: reads the heartbeat interval from data.heartBeat to start the
     * loop and posts a gift box open time on EventBus when one parses; result -1 sends room.init
     * again at once.
     */
    private class HeartBeatCallback implements IMProto.IRoomRequestResponse {
        @Override
        public void onResponse(int result, JSONObject response) {
            if (result == 0) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    JSONObject heartBeat = data.optJSONObject("heartBeat");
                    if (heartBeat != null) {
                        int interval = heartBeat.optInt("interval");
                        if (interval > 0) {
                            scheduleHeartBeat(KtvProtoController.this, interval * 1000);
                        }
                    }

                    JSONObject giftBox = data.optJSONObject("giftBox");
                    if (giftBox != null) {
                        KtvGiftBoxOpenTime openTime = KtvGiftBoxOpenTime.fromJson(giftBox);
                        if (openTime != null) {
                            EventBus.getDefault().post(openTime);
                        }
                    }
                }
            } else if (result == -1) {
                requestRoomInit();
            }
        }
    }

    /**
     * Posted after a successful join; reads roomId when it runs and, when the show_ktv_status
     * preference is on (default true), sends the chat join command and stores the room as
     * ktv_last_room.
     */
    private class JoinRoomTask implements Runnable {
        @Override
        public void run() {
            LogUtils.logPrint("KtvProtoController", "doSomethingIMJoinRoom");
            int roomId = KtvProtoController.this.roomId;
            Configure configure = Configure.getInstance();
            if (configure.prefs.getBoolean("show_ktv_status", true)) {
                ChatMsgHelper.instance.sendKtvJoinCommand(roomId, 1);
                MMKV prefs = configure.prefs;
                prefs.putInt("ktv_last_room", roomId);
                prefs.apply();
            }
        }
    }

    /**
     * Removing before posting keeps at most one heartbeat pending; a delay of 0 or less is
     * ignored, leaving any scheduled beat in place.
     */
    public static void scheduleHeartBeat(KtvProtoController controller, long delay) {
        Runnable heartBeat = controller.heartBeatRunnable;
        Handler handler = controller.handler;
        if (delay > 0L) {
            handler.removeCallbacks(heartBeat);
            handler.postDelayed(heartBeat, delay);
        }
    }

    /**
     * Inside a room, levels 1, 2 and 4 each track one event and other levels none; outside a room
     * two events are tracked whatever the type.
     */
    public static void reportStayDuration(int userType, String duration, boolean inRoom) {
        if (inRoom) {
            int level = KtvRoomInfo.levelForUserCount(userType);
            if (level != 1) {
                if (level != 2) {
                    if (level != 4) {
                        return;
                    }
                    NewUserTracker.trackEvent();
                    return;
                }
                NewUserTracker.trackEvent();
                return;
            }
            NewUserTracker.trackEvent();
            return;
        }

        NewUserTracker.trackEvent();
        NewUserTracker.trackEvent();
    }

    public static void sendChatMessage(int messageType, long toUid, String content) {
        // Parameter order is message type, content, then the target uid as a string.
        IMProtoControler.CmdBuilder cb = new IMProtoControler.CmdBuilder("kara::sendMessage");
        cb.appendInt(messageType);
        cb.appendString(content);
        cb.appendString(String.valueOf(toUid));
        IMProto.processCommand("kara::sendMessage", cb.params.toString());
    }

    public static void logDebug(String message) {
        LogUtils.logPrint("KtvProtoController", message);
    }

    /**
     * Asks for the gift box along with the init request; the reply goes to heartBeatCallback,
     * which starts the heartbeat loop. A JSON error is only printed and no request is sent.
     */
    public final void requestRoomInit() {
        try {
            JSONObject params = new JSONObject();
            params.put("giftBox", 1);
            sendRoomRequest("room.init", params, this.heartBeatCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No entry gives -1 and false. With an entry stamped at t, a check at t+5000 returns true; at
     * t+20000 or later the entry is removed and false is returned, so the action can be sent
     * again.
     */
    public final boolean hasRunningTask(String taskName) {
        long currentTime = System.currentTimeMillis();
        long lastTaskTime = -1;
        HashMap tasks = this.runningTasks;
        if (tasks != null && !tasks.isEmpty() && tasks.containsKey(taskName)) {
            lastTaskTime = (Long) tasks.get(taskName);
        }
        logDebug("HasRunningTaskWithName : " + lastTaskTime);
        if (lastTaskTime < 0) {
            return false;
        }

        // An entry expires taskTimeoutMillis (20 s) after it was added.
        boolean isTimeout = currentTime - lastTaskTime >= taskTimeoutMillis;
        if (isTimeout) {
            removeRunningTask(taskName);
        }
        return !isTimeout;
    }

    public final void joinQueue(long songId, String opusId, String songName) {
        LogUtils.logPrint("KtvProtoController", "JoinQueue : " + songName + "  " + opusId);

        String taskName = "JoinQueue";
        boolean hasRunTask = hasRunningTask(taskName);
        logDebug("TaskName : " + taskName + "  HasTask : " + hasRunTask + "  Uid : " + opusId + "  Data : " + songName);

        if (!hasRunTask) {
            // The numeric argument sent is songId + 10, or 40 when roomType is 100.
            long timeout = songId;
            HashMap tasks = this.runningTasks;
            if (tasks != null) {
                // Stamped before sending so a second call within 20 s is dropped; onUpdateQueueAdd
                // for the own uid clears the entry early.
                tasks.put(taskName, System.currentTimeMillis());
            }
            if (this.roomType == 100)
                timeout = 30L;
            sendCommandWithId(timeout + 10, "kara::joinQueue", opusId, songName);

            // Levels 1, 2 and 4 each track one event, and only when the command was actually sent.
            int level = KtvRoomInfo.levelForUserCount(roomType);
            if (level != 1) {
                if (level != 2) {
                    if (level != 4) {
                        return;
                    }
                    NewUserTracker.trackEvent();
                    return;
                }
                NewUserTracker.trackEvent();
                return;
            }
            NewUserTracker.trackEvent();
        }
    }

    /**
     * Same throttle as joinQueue; an onUpdateQueue event clears the JumpQueue entry.
     */
    public final void jumpQueue() {
        String taskName = "JumpQueue";
        boolean hasRunTask = hasRunningTask(taskName);
        logDebug("TaskName : " + taskName + "  HasTask : " + hasRunTask + "  QueueNumber : " + this.queueNumber);
        if (!hasRunTask) {
            HashMap tasks = this.runningTasks;
            if (tasks != null) {
                tasks.put(taskName, System.currentTimeMillis());
            }
            sendCommand("kara::jumpQueue");
        }
    }

    public final void leaveQueue() {
        String taskName = "LeaveQueue";
        boolean hasRunTask = hasRunningTask(taskName);
        logDebug("TaskName : " + taskName + "  HasTask : " + hasRunTask + "  QueueNumber : " + this.queueNumber);
        if (!hasRunTask) {
            HashMap tasks = this.runningTasks;
            if (tasks != null) {
                tasks.put(taskName, System.currentTimeMillis());
            }
            // Sends queueNumber from the last own onUpdateQueueAdd as the id; onUpdateQueueRemove
            // for the own uid clears the throttle.
            sendCommandWithId(this.queueNumber, "kara::leaveQueue");
        }
    }

    /**
     * Differs from sendCommand only by putting the id, as a string, before the data strings, and
     * by not logging.
     */
    public static void sendCommandWithId(long id, String command, String... dataList) {
        IMProtoControler.CmdBuilder builder = new IMProtoControler.CmdBuilder(command);
        builder.appendString(String.valueOf(id));
        for (String data : dataList) {
            builder.appendString(data);
        }
        IMProto.processCommand(builder.cmd, builder.params.toString());
    }

    public static void sendCommand(String command, String... dataList) {
        LogUtils.logPrint("KtvProtoController", command);
        IMProtoControler.CmdBuilder builder = new IMProtoControler.CmdBuilder(command);
        for (String data : dataList) {
            builder.appendString(data);
        }
        IMProto.processCommand(builder.cmd, builder.params.toString());
    }

    /**
     * Adds os (android_ plus the release) and ver to the given object, so a caller's JSONObject is
     * changed in place; the reply reaches callback through RoomRequestSentCallback.
     */
    public final void sendRoomRequest(String type, JSONObject data, IMProto.IRoomRequestResponse callback) {
        KtvRoomRequestHelper helper = requestHelper;
        if (data == null) {
            data = new JSONObject();
        }

        try {
            data.put("os", "android_" + Build.VERSION.RELEASE);
            data.put("ver", 1800696);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IMProto.sendRoomRequestAsync(type, data.toString(), 0, new RoomRequestSentCallback(helper, type, callback));
    }

    /**
     * Missing names are ignored; the size change is logged only when an entry is removed.
     */
    public final void removeRunningTask(String action) {
        HashMap tasks = this.runningTasks;
        if (tasks != null && !tasks.isEmpty() && tasks.containsKey(action)) {
            int oldCount = tasks.size();
            tasks.remove(action);
            int newCount = tasks.size();
            logDebug("RemoveTask [  oldDataCount : " + oldCount + "   NewDataCount : " + newCount + " ] ");
        }
    }

    public final void logSendCount() {
        long localSendCount = this.sendCount;
        // Copies receiveTime into lastSendTime before logging both values.
        this.lastSendTime = this.receiveTime;
        LogUtils.logPrint("KtvProtoController", "mLocalSendCount:%d, %d", localSendCount, this.lastSendTime);
    }

    public int joiningRoomId;
    public boolean joined;
    public boolean reconnectPending;

    /**
     * Created on first use with a main-looper handler; later calls return the same object.
     */
    public static KtvProtoController getInstance() {
        if (instance == null) {
            instance = new KtvProtoController(new Handler(Looper.getMainLooper()));
        }
        return instance;
    }

    /** kara::joinRoom [roomId, password?]; the room becomes the current one. */
    public static void sendRoomCommand(int roomId, String command, String... dataList) {
        getInstance().roomId = roomId;
        sendCommandWithId(roomId, command, dataList);
    }

    public static void sendRequest(String command, String[] dataList) {
        sendCommand(command, dataList);
    }

    public static void sendRequest(long uid, String command, String[] dataList) {
        sendCommandWithId(uid, command, dataList);
    }

    public final void changeQueue(int position, int queueNumber) {
        // The queue number goes first as the id, the new position after it as a string.
        sendCommandWithId(queueNumber, "kara::changeQueue", String.valueOf(position));
    }

    /** Room events from IMProto (its thread); handled on the main thread. */
    public static void onInvoke(final String type, final JSONObject d) {
        final KtvProtoController c = getInstance();
        // Posting keeps events in arrival order and keeps all controller and data manager changes
        // on the main thread.
        c.handler.post(new Runnable() {
            @Override
            public void run() {
                c.handleEvent(type, d);
            }
        });
    }

    /**
     * Each case checks for a missing data source or presenter; the KtvDataManager updates run
     * regardless.
     */
    public final void handleEvent(String type, JSONObject d) {
        KtvDataManager dm = KtvDataManager.instance;
        KtvLiveDataSourceImpl ds = dataSource;
        KtvLivePresenter lp = ds == null ? null : ds.presenter;
        switch (type) {
            case "kara::onConnected":
                // Cancels the connect timeout before it can mark the connect as failed.
                handler.removeCallbacks(connectTimeoutTask);
                connectState = 2;
                isConnected = true;
                if (lp != null) {
                    lp.handleConnectionEvent(1);
                }
                break;
            case "kara::onJoinRoom": {
                int result = d.optInt("result");
                // Events for any room other than joiningRoomId are ignored, so a late reply from
                // an earlier join does not change state.
                if (d.optInt("roomId") != joiningRoomId) {
                    break;
                }
                // A non-zero result is kept in lastErrorCode and passed to the fragment; joined
                // and roomId stay unchanged.
                if (result != 0) {
                    lastErrorCode = result;
                    if (lp != null && lp.fragment != null) {
                        lp.fragment.onJoinFailed(result);
                    }
                    break;
                }
                joined = true;
                roomId = joiningRoomId;
                // inRoom is set from the forbid flag of the join reply, the same flag
                // onQueueForbidden updates.
                dm.inRoom = d.optBoolean("forbid");
                isLeaving = false;
                // room.init starts the heartbeat loop through heartBeatCallback; joinRoomTask runs
                // after this event finishes on the handler.
                requestRoomInit();
                handler.post(joinRoomTask);
                resetQueue(dm, d.optJSONArray("queue"));
                JSONArray users = d.optJSONArray("users");
                if (users != null && ds != null) {
                    // The full list goes to the data source with 0, while single enters and leaves
                    // below use 1 and -1.
                    Integer[] ids = new Integer[users.length()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = users.optInt(i);
                    }
                    ds.onOnlineUsersChanged(0, ids);
                }
                if (lp != null && lp.fragment != null) {
                    lp.fragment.onJoined();
                }
                break;
            }
            case "kara::onUserEnter":
                if (ds != null) {
                    ds.onOnlineUsersChanged(1, d.optInt("uid"));
                }
                break;
            case "kara::onUserLeave":
                if (ds != null) {
                    ds.onOnlineUsersChanged(-1, d.optInt("uid"));
                }
                break;
            case "kara::onOnlineUsersChanged":
                if (dm.currentRoom != null) {
                    dm.currentRoom.onlinePeopleCount = d.optInt("count");
                }
                break;
            case "kara::onUpdateQueueAdd": {
                KtvQueueInfo info = new KtvQueueInfo();
                info.toObject(d);
                dm.updateQueue(info);
                // Only the own entry updates queueNumber and clears the JoinQueue throttle so a
                // new join is allowed at once.
                if (UserInfoManager.getInstance().isMyUid(info.uids)) {
                    queueNumber = info.number;
                    removeRunningTask("JoinQueue");
                }
                break;
            }
            case "kara::onUpdateQueueRemove":
                dm.removeQueueItem(d.optInt("uid"));
                // The own removal clears the LeaveQueue throttle.
                if (UserInfoManager.getInstance().isMyUid(d.optInt("uid"))) {
                    removeRunningTask("LeaveQueue");
                }
                break;
            case "kara::onUpdateQueue":
                resetQueue(dm, d.optJSONArray("queue"));
                // Any full queue update clears the JumpQueue throttle, whoever moved.
                removeRunningTask("JumpQueue");
                break;
            case "kara::onPresenterUp": {
                int uid = d.optInt("uid");
                dm.onPresenterUp(uid);
                // Singing starts only for the own uid and only when the data manager already holds
                // a current song.
                if (lp != null && dm.currentSong != null && UserInfoManager.getInstance().isMyUid(uid)) {
                    lp.machine.startSinging(dm.currentSong);
                }
                if (ds != null) {
                    ds.onPresenterMicOpened(uid);
                }
                break;
            }
            case "kara::onPresenterDown":
                dm.onPresenterDown(d.optInt("uid"));
                // For the own uid the current song is dropped and singing stops; the data source
                // gets a mute with 0 for every presenter going down.
                if (UserInfoManager.getInstance().isMyUid(d.optInt("uid"))) {
                    dm.currentSong = null;
                    if (lp != null) {
                        lp.machine.stopSinging();
                    }
                }
                if (ds != null) {
                    ds.onMicMuted(0);
                }
                break;
            case "kara::onKicked":
                // Only joined is cleared; roomId and the queue keep their values.
                joined = false;
                if (lp != null && lp.fragment != null) {
                    lp.fragment.onKicked();
                }
                break;
            case "kara::onMuted":
                // The ban record KtvCommentController.interceptSend reads; it expires after 5 minutes.
                if (lp != null && lp.fragment != null) {
                    StrCacheManager.getInstance(AppApplication.getAvalibleContext()).put(3, 5,
                            Constants.getDisableBannedKey(lp.fragment.commentController.targetUserId), "{\"time\":" + System.currentTimeMillis() + "}");
                }
                break;
            case "kara::onQueueForbidden":
                // The new flag is also broadcast on EventBus as QueueStatusChanged.
                dm.inRoom = d.optBoolean("forbid");
                EventBus.getDefault().post(new KtvEvent.QueueStatusChanged(dm.inRoom));
                break;
            case "kara::onUpdateSongInfo":
                // The current uid is set on the data manager even when no data source is attached.
                dm.setCurrentUid(d.optInt("uid"));
                if (ds != null) {
                    ds.updateSongInfo(d.optInt("status"), d.optInt("playTime"), d.optString("song", null), d.optLong("uid"));
                }
                break;
            case "kara::onOpenVote":
                if (ds != null) {
                    ds.onOpenVoteResult(d.optInt("code"));
                }
                break;
            case "kara::onCloseVote":
                if (ds != null) {
                    ds.closeVote(d.optInt("roomId"));
                }
                break;
            case "kara::onVoteStart":
                if (ds != null) {
                    ds.onVoteStart(d.optInt("type"), d.optInt("startTime"), d.optString("title"), d.optLong("uid"));
                }
                break;
            case "kara::onVoteEnd":
                if (ds != null) {
                    ds.onVoteEndResult(d.optInt("uid"), d.optInt("result"), d.optLong("time"));
                }
                break;
            case "kara::onKickPresenterFailed":
                if (ds != null) {
                    ds.onKickPresenterFailed(d.optInt("result"));
                }
                break;
            case "kara::onGivePresenterFailed":
                if (ds != null) {
                    ds.onGivePresenterFailed(d.optInt("result"));
                }
                break;
            case "kara::onKickUserFailed":
                if (ds != null) {
                    // A failed user kick is reported through the presenter-kick path with the
                    // fixed code 5.
                    ds.onKickPresenterFailed(5);
                }
                break;
            default:
                break;
        }
    }

    /** The queue in server order: the first entry is the presenter's. */
    public static void resetQueue(KtvDataManager dm, JSONArray queue) {
        // A null queue leaves all three structures empty and null entries are skipped; listeners
        // get a single onQueueReset after the rebuild, not one call per entry.
        dm.singQueue.clear();
        dm.queueInfos.clear();
        dm.queueIdByUid.clear();
        for (int i = 0; queue != null && i < queue.length(); i++) {
            JSONObject e = queue.optJSONObject(i);
            if (e == null) {
                continue;
            }
            KtvQueueInfo info = new KtvQueueInfo();
            info.toObject(wrapEntry(e));
            dm.updateQueue(info);
        }
        for (Object l : dm.listeners) {
            ((KtvDataManager.SingQueueDataListener) l).onQueueReset();
        }
    }

    /**
     * Reshapes a flat server entry into the form KtvQueueInfo.toObject reads: uid becomes uids and
     * the song fields move under data, with 0 or an empty string for missing keys. E.g. {uid:7,
     * number:3, id:"a"} gives {time:0, number:3, uids:7, data:{id:"a", name:"", nick:"",
     * isChorus:0}}; a JSON error returns the entry unchanged.
     */
    public static JSONObject wrapEntry(JSONObject e) {
        try {
            return new JSONObject().put("time", e.optInt("time")).put("number", e.optInt("number")).put("uids", e.optInt("uid"))
                    .put("data", new JSONObject().put("id", e.optString("id")).put("name", e.optString("name"))
                            .put("nick", e.optString("nick")).put("isChorus", e.optInt("isChorus")));
        } catch (JSONException ex) {
            return e;
        }
    }

    /** A room chat line: type 20 is text, the rest go to the presenter's message handling. */
    public static void onKaraMessage(final int type, final int uid, final String msg) {
        final KtvProtoController c = getInstance();
        c.handler.post(new Runnable() {
            @Override
            public void run() {
                // Type 20 is stored even when no presenter is attached; every other type is
                // dropped without one. Both paths stamp the local receive time.
                if (type == 20) {
                    KtvDataManager.instance.onChatMessage(System.currentTimeMillis(), msg, false, uid);
                    return;
                }
                KtvLivePresenter lp = c.dataSource == null ? null : c.dataSource.presenter;
                if (lp != null) {
                    ChatInfo info = new ChatInfo();
                    info.chatType = type;
                    info.userId = uid;
                    info.content = msg;
                    info.timestamp = System.currentTimeMillis();
                    lp.handleChatMessage(type, false, info);
                }
            }
        });
    }
}
