/*
 * Drives a live singing-room screen. The constructor wires this object into the fragment, data
 * source, sound machine and protocol controller. start() shows cached room info and requests fresh
 * info, and handleRoomInfo stores it and runs any deferred enterRoom. Server replies reach
 * onSuccess and onFailure, and chat messages reach handleChatMessage, which dispatches on a
 * numeric type. Red envelopes move from openingQueue through a countdown and a timed panel into
 * redEnvelopeQueue, the ones the user can open. Heart taps and incoming hearts are batched by
 * handler runnables, and destroy() stops audio, releases the sound pool and resets this shared
 * state once.
 */
package com.obtalin.ktv;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.base64.Base64;
import com.database.table.KtvRoomInfoTable;
import com.google.gson.reflect.TypeToken;
import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.AppApplication;
import com.obtalin.AppCacheDir;
import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.RedEnvelopesGetActivity;
import com.obtalin.audio.AacSoftDecoder;
import com.obtalin.audio.IMusicPlayer;
import com.obtalin.component.SingleTipView;
import com.obtalin.event.KtvEvent;
import com.obtalin.im.IMProtoControler;
import com.obtalin.im.utils.DownloadQueueTask;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.ktv.beans.gson.KtvGiftInfo;
import com.obtalin.ktv.beans.gson.KtvMountInfo;
import com.obtalin.ktv.beans.gson.KtvRoomInfo2;
import com.obtalin.ktv.beans.gson.PluginInfo;
import com.obtalin.ktv.beans.msg.KtvRedEnvelopesData;
import com.obtalin.ktv.beans.msg.KtvRedEnvelopesNoticeData;
import com.obtalin.ktv.data.ChatInfo;
import com.obtalin.ktv.data.IKtvAnimationInfo;
import com.obtalin.ktv.data.source.KtvLiveDataSource;
import com.obtalin.ktv.data.source.KtvLiveDataSourceImpl;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.ktv.sound.KtvMachine;
import com.obtalin.ktv.sound.KtvPresenter;
import com.obtalin.ktv.sound.KtvSoundHandler;
import com.obtalin.ktv.sound.KtvSoundPlayer;
import com.obtalin.ktv.utils.KtvAnalyticsHelper;
import com.obtalin.ktv.utils.KtvChatUtils;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.AnimationFileManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.Accessory;
import com.obtalin.model.UserInfo;
import com.obtalin.model.gson.RedEnvelopesInfo;
import com.obtalin.model.gson.RedEnvelopesInfo2;
import com.obtalin.model.gson.RedEnvelopesRecordInfo;
import com.obtalin.util.Constants;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.EasyDownloader;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.RedEnvelopesView;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.StrCacheManager;
import com.obtalin.util.StringUtils;
import com.obtalin.util.TimeLruCache;
import com.obtalin.util.TipHelper;
import com.tencent.mmkv.MMKV;
import com.utils.FileUtils;
import com.utils.GsonTools;
import com.utils.LogUtils;
import com.utils.QueueTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every callback the room needs in one object: the Handler.Callback for its own
 * handler, the callback behind responseListener, the download listener for gift images, and the
 * user-info and music-player listeners.
 */
public class KtvLivePresenter implements Handler.Callback, KtvLiveContact.Presenter, KtvLiveDataSource.CallBack,
        IMusicPlayer.OnMusicOutputListener, OnDataCallBack, IMusicPlayer.OnProgressListener,
        UserInfoManager.OnUserInfoUpdateListener, EasyDownloader.OnEasyDownloadListener {
    private static final String TAG = "KtvLivePresenter";
    /**
     * Handler message codes. MSG_TIMER carries one envelope to add straight to redEnvelopeQueue.
     * MSG_COUNTDOWN is the once-a-second countdown tick. MSG_SHOW, whose obj is a Boolean, ends
     * the panel for the envelope at the tail of openingQueue.
     */
    private static final int MSG_TIMER = 4;
    private static final int MSG_COUNTDOWN = 3;
    private static final int MSG_SHOW = 2;

    public final KtvLiveActivity activity;
    public final KtvLiveFragment fragment;
    public final KtvSoundPoolManager soundPoolManager;
    public final SongDataMgr songDataMgr;
    public final UserInfoManager userInfoManager;
    public final DataResponseListener responseListener;
    public final KtvDataManager dataManager;
    public final KtvLiveDataSourceImpl dataSource;
    /**
     * Owns the sound player, microphone and singing presenter; destroy() stops them and sets
     * soundPlayer and presenter to null, so they are null afterwards.
     */
    public final KtvMachine machine = new KtvMachine();
    /**
     * Replaced wholesale by handleRoomInfo, or by a type-30 chat message when it is null;
     * destroy() sets it to null.
     */
    public KtvRoomInfo roomInfo;
    /**
     * The user the fragment shows as current singer; many checks compare its uid with the
     * logged-in uid to decide whether this device's user is the one singing.
     */
    public UserInfo currentUser;
    /**
     * Envelopes ready for the user to open; its size is the count the fragment shows. Entries go
     * in only through enqueueRedEnvelope, which skips duplicates.
     */
    public final LinkedList<RedEnvelopesInfo> redEnvelopeQueue;
    /**
     * Envelopes waiting for the countdown and panel. New ones are added at the head, and the
     * countdown, panel and MSG_SHOW all take the tail, so they are handled oldest first.
     */
    public final LinkedList<RedEnvelopesInfo> openingQueue;
    /**
     * Plugins announced by type-31 chat messages, removed by id on type 32; the whole list is
     * passed to the fragment after each change.
     */
    public final ArrayList<PluginInfo> pluginList;
    public final Random random;
    /**
     * Format strings indexed by praiseType: the sender picks a random index and the receiver
     * bounds-checks it before formatting.
     */
    public final String[] heartTaskTexts;
    public final TimeLruCache<Integer, Boolean> timeCache;
    /**
     * Built on the constructing thread's Looper; all MSG_* messages, flushTask and the heart
     * runnables run there.
     */
    public final Handler handler;
    /**
     * Downloads gift images for handleChatMessage, with this presenter as listener; destroy()
     * disables it and clears its queue and listeners under its lock.
     */
    public final DownloadQueueTask downloadQueue;
    /**
     * Seconds counted by waitTask before MSG_SHOW closes the panel; the loop closes it on the
     * eighth one-second wake-up, when its count has gone from 0 up to 7.
     */
    public final int waitSeconds;
    /**
     * Join code kept by joinRoom so enterRoom can resend it when a password room is joined again.
     */
    public String roomCode;
    /**
     * Set while an open request or its result is on the panel; waitTask resets its count each
     * second it is true. handleOpenRedEnvelope clears it first.
     */
    public boolean redEnvelopeOpening;
    /**
     * Condition of waitTask's loop; cleared by the loop when it posts MSG_SHOW, and by destroy()
     * so the loop ends at its next tick.
     */
    public boolean redEnvelopeWaiting;
    /**
     * Retries made after a failed room read; handleRoomInfo retries only while it is below 2.
     */
    public int retryCount;
    /**
     * Chat messages waiting on a gift image, keyed by image URL, each stored as [type, isPrivate,
     * chatInfo]; onSuccess removes and replays the entry, onError drops it.
     */
    public volatile Map<String, Object[]> pendingDownloads;
    /**
     * Set when enterRoom runs before the first room read answers; handleRoomInfo then calls
     * enterRoom again.
     */
    public boolean pendingRoomLoad;
    /**
     * Set once a fresh room read has succeeded; enterRoom will not join until then.
     */
    public boolean roomRead;
    /**
     * URL and target file used by downloadRoomFile; its callbacks act only if the URL still equals
     * downloadUrl, so replies for an older URL are ignored.
     */
    public String downloadUrl;
    public File downloadFile;
    /**
     * Hearts received while this device's user is the current singer; onFailure shows it when the
     * sing statistics cannot be loaded.
     */
    public int heartTotal = 0;
    public SingStatReportTask hideRunnable = null;
    public long lastRoomLoadTime;
    /**
     * Passed with currentUser to the fragment and used as the name in praise text of type 3;
     * cleared on reconnection.
     */
    public String hostName;
    /**
     * Taps counted in the current one-second heartbeat window; the send runnable caps it at 3
     * before sending and then resets it to 0.
     */
    public int heartCount;
    /**
     * A synchronized list of heart senders' uids waiting for animation, capped at 60 entries;
     * flushTask takes up to two every 200 ms.
     */
    public final List<Integer> pendingHeartUids;
    /**
     * When flushTask last ran; new hearts within 200 ms of it delay the next run instead of
     * posting it at once.
     */
    public long lastFlushTime;
    /**
     * heartSending guards the single pending one-second send runnable and heartScheduled the
     * single pending 100 ms tap runnable; each runnable clears its own flag when it runs.
     */
    public boolean heartSending;
    public boolean heartScheduled;
    /**
     * Limits the praise chat message to one until destroy() resets it.
     */
    public boolean praiseSent;
    public boolean redOpening;
    /**
     * The envelope on the panel, taken from the tail of openingQueue when the countdown ends; open
     * results update the panel only when it is set.
     */
    public RedEnvelopesInfo currentRedEnvelope;
    /**
     * True while the envelope panel is up; while it is true, new public envelopes skip
     * openingQueue and reach redEnvelopeQueue after a three-second notice.
     */
    public boolean redEnvelopeShown;

    /**
     * Adds an envelope unless it is null or already queued, as judged by equals. The flag picks
     * the end: true appends, false puts it at the head; every call in this class passes true.
     */
    public final void enqueueRedEnvelope(RedEnvelopesInfo redInfo, boolean needUpdateFragment) {
        if (redInfo != null && !redEnvelopeQueue.contains(redInfo)) {
            if (needUpdateFragment)
                redEnvelopeQueue.add(redInfo);
            else
                redEnvelopeQueue.addFirst(redInfo);
        }
    }

    /**
     * Start of the current countdown; MSG_COUNTDOWN measures elapsed time from it rather than
     * counting ticks, so a late tick still sees the real elapsed time.
     */
    public long countdownStartTime;

    /**
     * Keeps startCountdown from restarting a countdown in progress; cleared when the countdown
     * reaches three seconds.
     */
    public boolean countdownRunning = false;
    /**
     * Runs on executor, a single thread, so two wait loops never run at once; a later submission
     * waits for the current loop to end.
     */
    public final Runnable waitTask;
    public final ExecutorService executor;
    /**
     * Set once by destroy(); handleMessage, the server callbacks, the scheduleHeartbeat runnables
     * and the animation listener check it and do nothing afterwards.
     */
    public boolean destroyed;
    /**
     * Set by destroy(); the countdown tick also stops on it.
     */
    public boolean released;
    public long sessionStartTime;

    public boolean joinPendingAfterClose;
    /**
     * When set, a successful follow reply that makes the user a fan also broadcasts a type-25 chat
     * message naming both users, and the flag is cleared.
     */
    public boolean focusPending;
    public int status;

    /**
     * Needs a thread with a Looper, since the handler binds to it. Links this presenter into the
     * machine, data source and shared protocol controller, drops the controller's running and
     * pending tasks and heartbeat callback, and registers responseListener with songDataMgr for
     * the commands that onSuccess and onFailure handle.
     */
    public KtvLivePresenter(KtvLiveActivity activity, KtvLiveFragment fragment, KtvLiveDataSourceImpl dataSource) {
        waitSeconds = 7;
        executor = Executors.newSingleThreadExecutor();
        // Waits out the envelope panel on the executor thread. It plays the envelope sound when
        // the setting is on (default true), then sleeps one second per loop; with time starting at
        // 0 it posts MSG_SHOW(true) on the eighth wake-up, about 8 s later, unless an open is in
        // progress, which resets time to 0 each second.
        waitTask = new Runnable() {
            @Override
            public void run() {
                // Checked only at entry; after that the loop ends through redEnvelopeWaiting.
                if (destroyed) return;
                if (Configure.getInstance().prefs.getBoolean("setting_red_envelope_sound", true)) {
                    soundPoolManager.playSound(0, "ktv/sounds/red_envelopes.ogg");
                }
                redEnvelopeWaiting = true;
                int time = 0;
                while (redEnvelopeWaiting) {
                    try {
                        Thread.sleep(1000);
                        if (redEnvelopeOpening) {
                            // 正在打开红包时重新计时
                            time = 0;
                            continue;
                        }
                        // Trace: wake-ups 1 to 7 find time 0 to 6, log and increment; wake-up 8
                        // finds 7 and closes the panel.
                        if (time == waitSeconds) {
                            redEnvelopeWaiting = false;
                            // Sent through the handler so that the queue and fragment change on
                            // the handler's thread, not on the executor thread.
                            handler.sendMessage(handler.obtainMessage(MSG_SHOW, true));
                            break;
                        } else {
                            log("紅包: 顯示紅包介面:" + time);
                        }
                        time++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        AacSoftDecoder.enabled();
        destroyed = false;
        songDataMgr = SongDataMgr.getInstance();
        this.handler = new Handler(this);
        this.fragment = fragment;
        this.dataSource = dataSource;
        this.timeCache = new TimeLruCache<>();
        this.activity = activity;
        // Synchronized map: entries are added in handleChatMessage and removed by the download
        // callbacks and destroy().
        pendingDownloads = Collections.synchronizedMap(new HashMap<>());
        downloadQueue = new DownloadQueueTask();
        pendingHeartUids = Collections.synchronizedList(new LinkedList<>());
        machine.livePresenter = this;
        dataSource.presenter = this;
        userInfoManager = UserInfoManager.getInstance();
        userInfoManager.addListener(this);
        soundPoolManager = new KtvSoundPoolManager();
        dataManager = KtvDataManager.instance;
        // The fragment joins the shared data manager's listeners at most once; destroy() removes
        // it.
        ArrayList dataListeners = dataManager.listeners;
        if (!dataListeners.contains(fragment))
            dataListeners.add(fragment);
        // The controller is a shared singleton, so state left from an earlier room is dropped here
        // before this room's requests start; destroy() clears its dataSource again.
        KtvProtoController controller = KtvProtoController.instance;
        controller.dataSource = dataSource;
        HashMap pendingRequests = controller.runningTasks;
        if (pendingRequests != null) {
            pendingRequests.clear();
        }
        controller.pendingTasks.clear();
        controller.handler.removeCallbacks(controller.heartBeatRunnable);

        // Commands this presenter receives through responseListener; the same names are the
        // branches in onSuccess and onFailure.
        DataFilter filter = new DataFilter();
        filter.addCmd("room._getRoom");
        filter.addCmd("room.singStatData");
        filter.addCmd("user.addFocus");
        filter.addCmd("redpacket.openRoomPacket");
        filter.addCmd("redpacket._checkRoomPacket");
        filter.addCmd("redpacket.packetOpenRecord");
        filter.addCmd("room.focus");
        responseListener = new DataResponseListener(this);
        songDataMgr.registerListener(responseListener, filter);
        heartTaskTexts = activity.getResources().getStringArray(R.array.heart_task);
        random = new Random();
        redEnvelopeQueue = new LinkedList<>();
        openingQueue = new LinkedList<>();
        pluginList = new ArrayList<>();
    }

    /**
     * A gift image finished downloading: the chat message parked under its URL is removed and run
     * through handleChatMessage again, which now finds the file on disk and shows the gift. URLs
     * with no parked entry are ignored.
     */
    @Override
    public final void onSuccess(String url) {
        if (pendingDownloads != null && pendingDownloads.size() > 0) {
            final Object[] list = pendingDownloads.remove(url);
            if (list != null) {
                handleChatMessage((int) list[0], (boolean) list[1], (ChatInfo) list[2]);
            }
        }
    }

    /**
     * A failed image download drops the parked chat message, so that gift is not shown; the error
     * itself is not reported.
     */
    @Override
    public final void onError(int requestId, String url, Exception e) {
        if (pendingDownloads != null && pendingDownloads.size() > 0) {
            pendingDownloads.remove(url);
        }
    }

    /**
     * Starts the sound play thread, then shows cached room info at once if the cache entry "room_"
     * + roomId parses, so the header fills before the network answers. songDataMgr.getRoom then
     * asks for fresh info, which comes back through onSuccess or onFailure into handleRoomInfo and
     * rewrites the same cache key. A JSON error leaves roomInfo unchanged and skips the early
     * refresh.
     */
    @Override
    public final void start() {
        LogUtils.logPrint(TAG, "start()");
        machine.soundPlayer.startPlayThread();
        int roomId = getRoomId();
        StrCacheManager cacheManager = StrCacheManager.getInstance(AppApplication.getAvalibleContext());
        String roomStr = cacheManager.getString("room_" + roomId);
        if (roomStr != null && roomStr.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(roomStr);
                roomInfo = new KtvRoomInfo(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (roomInfo != null) {
            dataManager.currentRoom = roomInfo;
            refreshRoomInfo();
        }
        songDataMgr.getRoom(roomId);
        soundPoolManager.roomId = roomId;
        // Asks for the room's audio list through the sound pool manager's data manager, with the
        // room id passed as a string.
        soundPoolManager.dataMgr.request(null, "room.getAudioList", "cmd", "room.getAudioList", "room", String.valueOf(roomId));
    }

    /**
     * Joining needs the fresh roomInfo for the password check (the cached one may predate a new
     * password). Until the room read answers the join is deferred with pendingRoomLoad, and
     * handleRoomInfo calls this method again.
     */
    public final void enterRoom() {
        if (fragment == null) return;
        if (!roomRead) {
            pendingRoomLoad = true;
            return;
        }

        int roomId = fragment.roomId;
        lastRoomLoadTime = System.currentTimeMillis();

        // 当房间需要密码时，只有房间内的管理员可直接进入!
        if (roomInfo.needPassword && !roomInfo.isAdmin(AppData.instance.tokenInfo.uid)) {
            // Password room and not an admin: resend the code kept by joinRoom if there is one;
            // without one the join is sent with no code.
            if (roomCode != null && roomCode.length() > 0) {
                joinRoom(roomCode);
            } else {
                KtvProtoController controller = KtvProtoController.instance;
                KtvProtoController.sendRoomCommand(roomId, "kara::joinRoom");
                // joiningRoomId and joined mark the pending join on the shared controller;
                // joinRoom sets them the same way.
                controller.joiningRoomId = roomId;
                controller.joined = false;
            }
        } else {
            // Open rooms, and admins of password rooms, join directly; a room id of 0 or below
            // sends nothing.
            if (roomId > 0) {
                KtvProtoController controller = KtvProtoController.instance;
                KtvProtoController.sendRoomCommand(roomId, "kara::joinRoom");
                controller.joiningRoomId = roomId;
                controller.joined = false;
            }
        }
    }

    /**
     * Writes a recent-room record and redraws the room header. The record is a KtvRoomInfo2 stored
     * as JSON under "KRoom_ID_" + roomId with createTime set to now; for roomName "Star" and
     * roomId 1203 its content is "Star ID:1203". It then sets the id text and follow state, the
     * background, the comment send interval and the room notice.
     */
    public final void refreshRoomInfo() {
        final KtvLiveFragment f = fragment;
        if (f == null || roomInfo == null) return;

        //save room id
        KtvRoomInfo2 roomInfo2 = new KtvRoomInfo2();
        roomInfo2.roomId = roomInfo.roomId;
        roomInfo2.createTime = System.currentTimeMillis();
        roomInfo2.isGroup = false;
        roomInfo2.roomName = roomInfo.roomName;
        roomInfo2.content = roomInfo2.roomName + " ID:" + roomInfo2.roomId;
        MMKV prefs = Configure.getInstance().lastInKRoomPrefs;
        String key = "KRoom_ID_" + roomInfo2.roomId;
        // The old record for this room is removed first, and the new one is written with this
        // visit's createTime.
        if (prefs.contains(key)) {
            prefs.remove(key);
            prefs.apply();
        }
        prefs.putString(key, GsonTools.gson.toJson(roomInfo2));
        prefs.apply();

        if (roomInfo != null) {
            //更新房间基本信息
            KtvLiveFragment.logInfo("refreshRoomInfo:" + System.currentTimeMillis());
            final String ID_INFO = f.getString(R.string.room_info, Integer.valueOf(roomInfo.roomId));
            f.roomInfoView.setText(ID_INFO);
            f.roomInfoView.setChecked(roomInfo.isFocus);

            final String coverUrl = roomInfo.coverUrl;
            String picUrl = null;
            // The room background comes first; the cover is used only when there is no background,
            // and the second argument tells the fragment which of the two it got (true for the
            // cover).
            if (!TextUtils.isEmpty(roomInfo.getBackground())
                    && (picUrl = roomInfo.getBackground()) != null) {
                f.loadBackground(picUrl, false);
            } else if (!TextUtils.isEmpty(coverUrl)
                    && (picUrl = coverUrl) != null) {
                f.loadBackground(picUrl, true);
            }
            if (f.commentController != null) {
                //限制创建评论最小时间间隔每条信息不能低于1秒
                final long speakTime = roomInfo.speakInterval;
                // Send interval in milliseconds, never below one second: speakInterval 0 gives
                // 1000 ms, 5 gives 5000 ms.
                f.commentController.sendIntervalMs = Math.max(1000L, speakTime * 1000L);
                LogUtils.logPrint("KtvCommentController", "SpedTime : " + f.commentController.sendIntervalMs);
            }
        }
        //显示公告
        String des = roomInfo.description;
        // An empty description still calls showRoomNotice, with null, so the fragment is told
        // there is no notice.
        if (!TextUtils.isEmpty(des)) {
            f.showRoomNotice(activity.getString(R.string.room_notice), des);
        } else {
            f.showRoomNotice(activity.getString(R.string.room_notice), null);
        }
    }

    /**
     * Runs once, guarded by destroyed. It detaches from songDataMgr and the data source first,
     * clearing responseListener.callback, then asks every play thread to stop, powers off the
     * microphone and tears down the singing presenter. It also releases the sound pool once,
     * disables the download queue, removes the handler messages, and resets heart, envelope and
     * room state. executor.shutdown() accepts no new tasks and lets a running waitTask finish.
     */
    @Override
    public final void destroy() {
        if (!destroyed) {
            destroyed = true;
            if (songDataMgr != null) {
                songDataMgr.unregisterListener(responseListener);
                responseListener.callback = null;
            }
            dataSource.presenter = null;
            KtvMachine ktvMachine = machine;
            KtvSoundPlayer.PlayThread playThread = ktvMachine.soundPlayer.playThread;
            if (playThread != null) {
                // Play threads are only flagged to stop here; nothing waits for them to end.
                playThread.stopRequested = true;
            }
            ktvMachine.microPhone.powerOff();// 结束录音
            if (machine.soundPlayer != null) {
                KtvSoundPlayer.PlayThread thread = machine.soundPlayer.playThread;
                if (thread != null) {
                    thread.stopRequested = true;
                }
                machine.soundPlayer = null;
            }
            if (machine.presenter != null) {
                KtvPresenter presenter = machine.presenter;
                presenter.voiceSeq = 0;
                presenter.stopRecording();
                if (presenter.audioCapture != null) {
                    presenter.audioCapture.close();
                    presenter.audioCapture = null;
                }
                if (presenter.bufferPool != null) {
                    presenter.bufferPool.clear();
                    presenter.bufferPool = null;
                }
                if (presenter.soundPlayer != null) {
                    KtvSoundPlayer.PlayThread thread = presenter.soundPlayer.playThread;
                    if (thread != null) {
                        thread.stopRequested = true;
                    }
                    presenter.soundPlayer = null;
                }
                machine.presenter = null;
            }

            // With the map empty, a download finishing after this point replays nothing.
            pendingDownloads.clear();

            KtvSoundPoolManager manager = soundPoolManager;
            DataResponseListener poolListener = manager.dataListener;
            SoundPool soundPool = manager.soundPool;
            // released keeps the pool from being released twice; removeFromQueue checks it before
            // touching soundPool.
            if (!manager.released) {
                manager.released = true;
                EventBus.getDefault().unregister(manager);
                AppApplication.getMainHandler().removeCallbacks(manager.pollAudioListTask);
                manager.streamCache.evictAll();
                soundPool.setOnLoadCompleteListener(null);
                soundPool.release();
                SongDataMgr poolDataMgr = manager.dataMgr;
                if (poolDataMgr != null) {
                    poolDataMgr.unregisterListener(poolListener);
                    poolListener.callback = null;
                }
            }
            // The queue's enabled flag, pending downloads and listeners are cleared together under
            // its lock.
            synchronized (downloadQueue.lock) {
                downloadQueue.enabled = false;
                downloadQueue.downloadQueue.clear();
                downloadQueue.listeners.clear();
            }
            // Pending countdown, panel-close and envelope-timer messages are dropped; the
            // runnables posted by scheduleHeartbeat instead return early on destroyed.
            handler.removeMessages(MSG_SHOW);
            handler.removeMessages(MSG_COUNTDOWN);
            handler.removeMessages(MSG_TIMER);
            handler.removeCallbacks(hideRunnable);
            KtvProtoController.instance.dataSource = null;
            if (userInfoManager != null) {
                userInfoManager.removeListener(this);
            }
            sessionStartTime = 0;
            heartTotal = 0;
            heartCount = 0;
            praiseSent = false;
            pendingHeartUids.clear();
            redEnvelopeWaiting = false;
            if (executor != null) {
                executor.shutdown();
            }
            redEnvelopeShown = false;
            redEnvelopeOpening = false;
            released = true;
            roomInfo = null;
            // The shared data manager no longer points at this room or counts the user as inside
            // it.
            dataManager.currentRoom = null;
            dataManager.inRoom = false;
            if (fragment != null) {
                dataManager.listeners.remove(fragment);
            }
            redOpening = false;
        }
    }

    /**
     * Applies a room read. On success it parses the Response data into a new KtvRoomInfo, shares
     * it through dataManager, writes it to the string cache that start() reads and to the room
     * table, redraws the header and marks the room read. On failure it shows a toast and, only for
     * a ResponseError, reloads while retryCount is below 2: failures one and two each reload, a
     * third does not.
     */
    public final void handleRoomInfo(Object obj, boolean isSucess) {
        if (isSucess) {
            final String jsonStr = obj == null ? null : obj.toString();
            if (!TextUtils.isEmpty(jsonStr)) {
                log("RoomInfo: " + jsonStr);
                final Response resp = Response.of(obj);
                if (resp.isSuccess()) {
                    final JSONObject roomJson = resp.getData();
                    if (roomJson != null) {
                        roomInfo = new KtvRoomInfo();
                        roomInfo.toObject(roomJson);
                        dataManager.currentRoom = roomInfo;
                        final StrCacheManager cache = StrCacheManager.getInstance(AppApplication.getAvalibleContext());
                        cache.putString("room_" + roomInfo.roomId, roomJson.toString());
                        KtvRoomInfoTable.insertOrUpdate(roomInfo);
                        refreshRoomInfo();
                        // Set before the deferred enterRoom call, which returns early while
                        // roomRead is false.
                        roomRead = true;
                        if (pendingRoomLoad) {
                            pendingRoomLoad = false;
                            enterRoom();
                        }
                    }
                }
            }
        } else {
            TipHelper.showStringRes(R.string.load_ktv_room_info_faiture, Toast.LENGTH_SHORT);
            //重试
            if (obj instanceof ResponseError) {
                final ResponseError errorResult = (ResponseError) obj;
                log("RoomInfo:  ErrorResult " + errorResult.content + "  " + errorResult.code);
                if (retryCount < 2) {//最多重试2次
                    retryCount++;
                    songDataMgr.getRoom(getRoomId());
                    log("RoomInfo: retry load roomInfo " + retryCount + "   " + getRoomId());
                }
            }
        }
    }

    /**
     * Room id from the fragment, or 0 without one.
     */
    public final int getRoomId() {
        if (fragment != null)
            return fragment.roomId;
        return 0;
    }

    public final int getRedEnvelopeCount() {
        return redEnvelopeQueue != null ? redEnvelopeQueue.size() : 0;
    }

    /**
     * Turns the recorder's monitoring on or off, and does nothing unless the machine, microphone
     * and recorder all exist.
     */
    public final void setRecording(boolean enable) {
        if (machine != null && machine.microPhone != null && machine.microPhone.audioRecorder != null) {
            machine.microPhone.audioRecorder.setMonitoring(enable);
        }
    }

    /**
     * Applies the mute to the machine's player, the microphone's music player and the singing
     * presenter's player, and pauses the sound pool to match.
     */
    public final void setMuted(boolean muted) {
        if (machine != null) {
            if (machine.soundPlayer != null) {
                machine.soundPlayer.muted = muted;
            }
            if (machine.microPhone != null && machine.microPhone.musicPlayer != null) {
                machine.microPhone.musicPlayer.muteRequested = muted;
            }
            if (machine.presenter != null) {
                machine.presenter.soundPlayer.muted = muted;
            }
        }
        if (soundPoolManager != null) {
            soundPoolManager.paused = muted;
        }
    }

    public final boolean isSinging() {
        return machine != null && machine.presenter != null && machine.presenter.recording;
    }

    /**
     * Sends a join with a code for the fragment's room, marks the join pending on the controller,
     * and keeps the code so a later enterRoom resends it.
     */
    public final void joinRoom(String code) {
        KtvProtoController controller = KtvProtoController.instance;
        int roomId = getRoomId();
        KtvProtoController.sendRoomCommand(roomId, "kara::joinRoom", code);
        controller.joiningRoomId = roomId;
        controller.joined = false;
        this.roomCode = code;
    }

    /**
     * Acts only while the fragment is attached, not finishing and resumed, and only for an update
     * about the current singer. A null update falls back to the cached user, then to a blank
     * UserInfo holding just the uid, so the fragment is always given a user.
     */
    @Override
    public final void onUserInfoUpdated(int i, UserInfo o) {
        final KtvLiveFragment f = fragment;
        if (f == null || f.getActivity() == null || f.getActivity().isFinishing() || !f.resumed)
            return;
        if (currentUser != null && currentUser.uid == i) {
            currentUser = o;
            if (o == null) {
                currentUser = UserInfoManager.getInstance().getUserInfo(i);
                if (currentUser == null) {
                    currentUser = new UserInfo();
                    currentUser.uid = i;
                }
            }
            f.setCurrentUser(currentUser, hostName);
        }
    }

    @Override
    public final void onMusicOutput(int i, byte[] bytes) {
    }

    /**
     * Downloads the file at downloadUrl into downloadFile through a new DownloadQueueTask, showing
     * the loading view first. On success the fragment shows the lyric from the file with no second
     * payload file; on failure the file is marked for deletion and the failed view is shown.
     */
    public final void downloadRoomFile() {
        if (fragment.loadingLyricView != null) {
            fragment.loadingLyricView.setVisibility(View.VISIBLE);
            fragment.loadingLyricFailedView.setVisibility(View.GONE);
            fragment.setLyricVisible(false);
        }
        DownloadQueueTask downloadQueueTask = new DownloadQueueTask();
        downloadQueueTask.enqueue(downloadUrl, downloadFile, new EasyDownloader.OnEasyDownloadListener() {
            @Override
            public void onSuccess(String url) {
                if (downloadUrl != null && downloadUrl.equals(url)) {
                    File file = downloadFile;
                    final KtvLiveFragment f = fragment;
                    File payloadFile = null;
                    if (f != null) {
                        f.setLyricVisible(true);
                        f.setupLyric(file, false, payloadFile);
                    }
                }
                LogUtils.logPrint(TAG, "onSuccessful :" + url);
            }

            @Override
            public void onError(int errCode, String url, Exception e) {
                if (downloadUrl != null && downloadUrl.equals(url)) {
                    if (downloadFile != null) {
                        // deleteOnExit removes the file only when the VM exits, so the downloaded
                        // file stays on disk until then.
                        downloadFile.deleteOnExit();
                    }
                    if (fragment.loadingLyricView != null) {
                        fragment.loadingLyricView.setVisibility(View.GONE);
                        fragment.loadingLyricFailedView.setVisibility(View.VISIBLE);
                        fragment.setLyricVisible(false);
                    }
                }
                LogUtils.logPrint(TAG, "onFaiture :" + url);
            }
        });
    }

    /**
     * Routes failed replies by command. Nothing happens after destroy or with no command;
     * otherwise the loading view is hidden first.
     */
    @Override
    public final void onFailure(String msgType, ResponseError result, HashMap errorParams) {
        if (destroyed || TextUtils.isEmpty(msgType))
            return;
        fragment.setLoadingVisible(false);
        // Without the server's statistics the sing-over dialog still appears, built from local
        // data: heartTotal, the size of singerUids, and zeros for the last two slots.
        if (msgType.equals("room.singStatData")) {// 获取唱歌数据
            int singerCount = 0;
            ArrayList<Integer> singers = KtvDataManager.instance.singerUids;
            if (singers != null) {
                singerCount = singers.size();
            }
            fragment.showSingOverDialog(heartTotal, singerCount, 0, 0);
        } else if (msgType.equals("user.addFocus")) {
            StatusCodeUtils.showVolleyError(result);
        } else if (msgType.equals("redpacket.openRoomPacket")) { // 打開紅包錯誤
            handleOpenRedEnvelope(result, false);
        } else if (msgType.equals("redpacket.packetOpenRecord")) { // 开奖记录
            handleRecordResult(result, false);
        } else if (msgType.equals("room._getRoom")) {
            handleRoomInfo(result, false);
        }
    }

    /**
     * Routes successful replies by command; nothing happens after destroy or with no command, and
     * the loading view is hidden first.
     */
    @Override
    public final void onSuccess(String msgType, Object result, HashMap params) {
        if (destroyed || TextUtils.isEmpty(msgType)) return;
        fragment.setLoadingVisible(false);
        if (msgType.equals("room.focus")) {
            // 关注房间
            Response resp = Response.of(result);
            // The follow state from the server updates roomInfo only if the ids match, and posts a
            // KtvRoomFocus event with a copy of the room when it is now followed; the checkbox and
            // the toast follow the reply either way.
            if (resp.isSuccess()) {
                final JSONObject data = resp.getData();
                final int roomId = data.optInt("room");
                final long uid = data.optLong("uid");
                final int focus = data.optInt("focus");
                if (roomInfo != null && roomInfo.roomId == roomId) {
                    roomInfo.isFocus = focus > 0;
                    if (focus > 0) {
                        EventBus.getDefault().post(new KtvEvent.KtvRoomFocus(new KtvRoomInfo(roomInfo)));
                    }
                }
                final boolean checked = focus > 0 ? true : false;
                if (fragment.roomInfoView != null) {
                    fragment.roomInfoView.setChecked(checked);
                }
                TipHelper.showText(resp.getMessage(), Toast.LENGTH_LONG);
            } else {
                String msg = resp.getMessage();
                // A failed reply with no message shows the generic server-error text.
                if (TextUtils.isEmpty(msg)) {
                    TipHelper.showStringRes(R.string.server_error, Toast.LENGTH_SHORT);
                } else {
                    TipHelper.showText(msg, Toast.LENGTH_LONG);
                }
            }
        } else if (msgType.equals("room.singStatData")) {
            // 获取K歌里程及奖励
            Response resp = Response.of(result);
            if (resp.isSuccess()) {
                JSONObject jsonObject = resp.getData();
                final int roomId = jsonObject.optInt("roomId");
                final long uid = jsonObject.optLong("uid");
                final int praise = jsonObject.optInt("praise");
                final int singCount = jsonObject.optInt("fansAdd");
                final int singCount2 = jsonObject.optInt("total");
                final int endTime = jsonObject.optInt("endTime");
                final int startTime = jsonObject.optInt("startTime");
                final int listeners = jsonObject.optInt("listeners");

                // The dialog slots are praise, listeners, total and fansAdd, in the same positions
                // that onFailure fills with local counts.
                fragment.showSingOverDialog(praise, listeners, singCount2, singCount);
            } else {
                StatusCodeUtils.showResponseError(resp);
            }
        } else if (msgType.equals("user.addFocus")) {
            //关注
            Response resp = Response.of(result);
            if (resp.isSuccess()) {
                JSONObject data = resp.getData();
                long uid = data.optLong("uid");
                boolean isFan = data.optBoolean("isFan");
                // isFan is written onto the user from getUserInfoOrRefresh; the singer card is
                // redrawn when that user is the current singer.
                final UserInfo userinfo = UserInfoManager.getInstance().getUserInfoOrRefresh((int) uid, 0, false, true);
                if (userinfo != null) {
                    userinfo.isFan = isFan;
                    log("addFocus");
                    if (currentUser != null && currentUser.uid == userinfo.uid) {
                        currentUser.isFan = isFan;
                        fragment.setCurrentUser(userinfo, fragment.currentUserTag);
                    }
                    // Only a follow started with focusPending set, and now confirmed, broadcasts
                    // the type-25 chat message; each name falls back to the uid when there is no
                    // nickname.
                    if (isFan && focusPending) {
                        focusPending = false;
                        try {
                            JSONObject json = new JSONObject();
                            JSONObject sender = new JSONObject();
                            UserInfo myInfo = UserInfoManager.getInstance().getMyInfo();
                            sender.put("uid", myInfo.uid);
                            sender.put("name", myInfo.nickname != null ? myInfo.nickname : Integer.valueOf(myInfo.uid));
                            KtvChatUtils.putUserTileIcons(myInfo.uid, sender);
                            json.put("sender", sender);
                            JSONObject receiver = new JSONObject();
                            receiver.put("uid", userinfo.uid);
                            receiver.put("name", userinfo.nickname != null ? userinfo.nickname : Integer.valueOf(userinfo.uid));
                            KtvChatUtils.putUserTileIcons(userinfo.uid, receiver);
                            json.put("receiver", receiver);
                            long time = System.currentTimeMillis();
                            KtvProtoController.sendChatMessage(25, time, json.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                StatusCodeUtils.showResponseError(resp);
            }
        } else if (msgType.equals("redpacket.openRoomPacket")) {
            // 开红包
            handleOpenRedEnvelope(result, true);
        } else if (msgType.equals("redpacket._checkRoomPacket")) {
            Response resp = Response.of(result);
            if (resp.isSuccess()) {
                // This reply is read from resp.json rather than getData(). Envelopes for another
                // room are ignored, and each one for this room is appended unless already queued,
                // then the count is refreshed.
                JSONObject data = resp.json;
                int roomId = data.optInt("roomId");
                if (roomId == getRoomId()) {
                    String roomPackets = data.optString("roomPackets");
                    if (!TextUtils.isEmpty(roomPackets)) {
                        Type type = new TypeToken<List<RedEnvelopesInfo>>() {}.getType();
                        List<RedEnvelopesInfo> rds = GsonTools.gson.fromJson(roomPackets, type);
                        if (rds != null && redEnvelopeQueue != null) {
                            for (RedEnvelopesInfo red : rds) {
                                enqueueRedEnvelope(red, true);
                            }
                            fragment.setRedEnvelopeCount(getRedEnvelopeCount());
                        }
                    }
                }
            }
        } else if (msgType.equals("redpacket.packetOpenRecord")) {
            /* 红包获奖历史记录信息 */
            handleRecordResult(result, true);
        } else if (msgType.equals("room._getRoom")) {
            handleRoomInfo(result, true);
        }
    }

    /**
     * Strips newlines from the alias before it reaches the fragment; the call is synchronized on
     * this presenter. images carries drawables or gift info, depending on the caller.
     */
    public final void showChatMessage(int style, String alias, String content, Object... images) {
        synchronized (this) {
            if (fragment != null) {
                long ts = System.currentTimeMillis();
                alias = Constants.removeNewlines(alias);
                fragment.showGiftOrTip(style, alias, content, images);
            }
        }
    }

    /**
     * Type 1 joins the room. Type 3 resets every queue listener, then either shows a network error
     * when the IM link is not logged in, or clears the current singer, stops singing, reconnects
     * the controller and shows loading. An analytics event follows, chosen by whether the room had
     * been joined. Other types are ignored, and so is everything after destroy.
     */
    public final void handleConnectionEvent(int type) {
        if (!destroyed) {
            if (type == 1) {
                enterRoom();
            } else if (type == 3) {
                boolean logined = IMProtoControler.getInstance().isLogined();

                // 断网后,房间内所有序列也被清除
                for (Object listener : KtvDataManager.instance.listeners) {
                    ((KtvDataManager.SingQueueDataListener) listener).onQueueReset();
                }

                if (!logined && fragment != null) {
                    String msg = ActivityManager.getInstance().getTopActivity().getString(R.string.warn_title_text);
                    msg = ActivityManager.getInstance().getTopActivity().getString(R.string.net_exception_try);
                    fragment.showNetErrorWhenReady(msg);
                } else {
                    if (fragment != null) {
                        // 清除当前唱歌数据
                        dataManager.setCurrentUid(0);
                        fragment.setCurrentUser(null, null);
                        fragment.resetSongState(false);
                        fragment.setBottomStatus(0);
                    }
                    currentUser = null;
                    hostName = null;
                    machine.stopSinging();
                    KtvProtoController.instance.connect();
                    fragment.showLoading();
                }

                if (fragment != null && fragment.joinedRoom) {
                    KtvAnalyticsHelper.trackEvent(1, "房间连接断开");
                } else {
                    KtvAnalyticsHelper.trackEvent(1, "进入房间失败");
                }
            }
        }
    }

    /**
     * Casting to Integer makes remove drop the matching uid, not the element at index uid.
     */
    public final void removeFromRoomList(int uid) {
        if (roomInfo != null) {
            final ArrayList<Integer> userPositionList = roomInfo.adminUids;
            if (userPositionList.contains(uid)) {
                userPositionList.remove((Integer) uid);
            }
        }
    }

    /**
     * Starts a countdown only if none is running and openingQueue has an entry; the first tick is
     * sent at once.
     */
    public final void startCountdown() {
        boolean hasData = openingQueue != null && openingQueue.size() > 0;
        if (!countdownRunning && hasData) {
            countdownRunning = true;
            countdownStartTime = System.currentTimeMillis();
            handler.removeMessages(MSG_COUNTDOWN);
            handler.sendEmptyMessage(MSG_COUNTDOWN);
        }
    }

    /**
     * Posts a chat line announcing a countdown for the envelope. The sender comes from
     * SimpleUserManager or, when not found there, from a minimal user built from the envelope's
     * uid and username.
     */
    public static void postRedEnvelopeNotice(RedEnvelopesInfo red, int count) {
        log("紅包: 倒計時:" + count);
        KtvDataManager manager = KtvDataManager.instance;
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.timestamp = System.currentTimeMillis();
        KtvRedEnvelopesNoticeData noticeData = new KtvRedEnvelopesNoticeData();
        noticeData.type = red.type;
        noticeData.count = count;
        noticeData.user = SimpleUserManager.getInstance().getUserInfo(red.uid);
        if (noticeData.user == null) {
            SimpleUserInfo userInfo = new SimpleUserInfo();
            noticeData.user = userInfo;
            userInfo.userId = red.uid;
            userInfo.nickname = red.username;
        }
        chatInfo.chatData = noticeData;
        manager.dispatchChat(chatInfo);
    }

    /**
     * This shows the open result on the current panel. A chat message of type 29 is broadcast only
     * when something was won (itemQty > 0). If itemQty > 0 but "packetInfo" is empty, envelopeInfo
     * stays null and the catch below swallows the NullPointerException, so nothing is sent.
     */
    public final void sendRedEnvelopeOpened(JSONObject data, boolean finished) {
        RedEnvelopesRecordInfo redInfo = new RedEnvelopesRecordInfo();
        redInfo.itemId = data.optInt("itemId");
        redInfo.itemQty = data.optInt("itemQty");
        redInfo.itemName = data.optString("itemName");
        String packetInfo = data.optString("packetInfo");
        RedEnvelopesInfo2 envelopeInfo = null;
        if (!TextUtils.isEmpty(packetInfo)) {
            envelopeInfo = GsonTools.gson.fromJson(packetInfo, RedEnvelopesInfo2.class);
        }

        // Marks an open in progress, which holds waitTask's count at zero while it stays set.
        if (currentRedEnvelope != null) {
            redEnvelopeOpening = true;
            fragment.updateRedEnvelopeView(1, currentRedEnvelope, redInfo);
        }
        //抽到金币
        if (redInfo.itemQty > 0) {
            try {
                JSONObject json = new JSONObject();
                JSONObject pack = new JSONObject();
                pack.put("id", envelopeInfo.packetId);
                pack.put("roomId", envelopeInfo.roomId);
                pack.put("totalCoin", envelopeInfo.totalCoin);
                pack.put("topCoin", envelopeInfo.topCoin);
                pack.put("totalQty", envelopeInfo.totalQty);
                pack.put("mess", envelopeInfo.mess);
                pack.put("qty", envelopeInfo.qty);
                pack.put("type", envelopeInfo.type);
                JSONObject owner = new JSONObject();
                owner.put("userId", envelopeInfo.owner.userId);
                owner.put("nickname", envelopeInfo.owner.nickname);
                owner.put("totalCoins", envelopeInfo.owner.totalCoins);
                KtvChatUtils.putUserTileIcons(envelopeInfo.owner.userId, owner);
                pack.put("owner", owner);
                json.put("packetInfo", pack);
                // openRecordFinish is added only for a normal open (finished true) that leaves the
                // packet with qty 0; the type-29 branch of handleChatMessage forwards such
                // messages to the data manager.
                if (finished && envelopeInfo.qty == 0) {
                    json.put("openRecordFinish", true);
                }
                json.put("coin", data.optInt("coin"));

                json.put("itemId", redInfo.itemId);
                json.put("itemQty", redInfo.itemQty);
                json.put("itemName", redInfo.itemName);
                JSONObject sender = new JSONObject();
                final UserInfo myInfo = UserInfoManager.getInstance().getMyInfo();
                sender.put("uid", AppData.instance.tokenInfo.uid);
                KtvChatUtils.putUserTileIcons(AppData.instance.tokenInfo.uid, sender);
                if (myInfo != null) {
                    sender.put("name", TextUtils.isEmpty(myInfo.nickname) ? String.valueOf(myInfo.uid) : myInfo.nickname);
                }
                json.put("sender", sender);

                // The payload is Base64-encoded; the type-29 branch of handleChatMessage decodes
                // it.
                String content = Base64.encodeString(json.toString());
                log("紅包: 搶到金幣" + content);
                KtvProtoController.sendChatMessage(29, System.currentTimeMillis(), content);
            } catch (Exception e) {
                e.printStackTrace();
                log("紅包: Error " + e.toString());
            }
        }
    }

    /**
     * Dispatches one room chat message by its numeric type. Gift messages may wait in
     * pendingDownloads until their image is on disk and then come back here through onSuccess; the
     * replay reuses the gift already parsed into chatInfo.giftInfo.
     */
    public final void handleChatMessage(int type, boolean isPrivate, final ChatInfo chatInfo) {
        if (type == 21) {
            KtvGiftInfo giftInfo = null;
            // Public gifts sent by this user are skipped; private ones are handled whoever sent
            // them.
            if (isPrivate || chatInfo.userId != AppData.instance.tokenInfo.uid) {
                giftInfo = chatInfo.giftInfo;
                if (giftInfo == null) {
                    if (!TextUtils.isEmpty(chatInfo.content)) {
                        try {
                            final JSONObject object = new JSONObject(chatInfo.content);
                            giftInfo = KtvGiftInfo.fromJson(object);
                            chatInfo.giftInfo = giftInfo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (giftInfo != null) {
                    try {
                        String imageurl;
                        String path;
                        // Each gift type maps to an image URL and a cache path of root dir +
                        // md5(url) + extension, where the extension comes from getFileExtension
                        // with png, or webp for type 2, as its second argument.
                        if (giftInfo.giftType == 4) {
                            imageurl = giftInfo.randImage;
                            String ext = StringUtils.getFileExtension(imageurl, "png");
                            path = AppCacheDir.getRootDir() + com.utils.Utils.md5String(imageurl) + "." + ext;
                        } else if (giftInfo.giftType == 2) {
                            imageurl = giftInfo.fileResource;
                            String ext = StringUtils.getFileExtension(imageurl, "webp");
                            path = AppCacheDir.getRootDir() + com.utils.Utils.md5String(imageurl) + "." + ext;
                        } else if (IKtvAnimationInfo.isSupportedAnimationType(giftInfo.giftType)) {
                            // A type-5 animation with a config first needs its config image. If
                            // that file is missing the message is parked and this call ends; the
                            // replay finds the file and sets replaceImage from its path.
                            if (giftInfo.giftType == 5 && giftInfo.config != null) {
                                imageurl = giftInfo.config.optString("image");
                                giftInfo.replaceText = giftInfo.config.optString("text");
                                if (!TextUtils.isEmpty(imageurl)) {
                                    path = imageurl;
                                    path = AppCacheDir.getRootDir() + com.utils.Utils.md5String(imageurl) + "." + StringUtils.getFileExtension(path, "png");
                                    File imgFile = new File(path);
                                    if (!imgFile.exists()) {
                                        pendingDownloads.put(imageurl, new Object[]{type, isPrivate, chatInfo});
                                        downloadQueue.enqueue(imageurl, imgFile, this);
                                        return;
                                    } else {
                                        giftInfo.replaceImage = path;
                                    }
                                }
                            }
                            // Animation gifts then go on to the tool icon URL, the same way as
                            // plain gifts.
                            imageurl = com.obtalin.url.URLConst.base() + "/image/tool/" + giftInfo.icon;
                            path = imageurl;
                            path = AppCacheDir.getRootDir() + com.utils.Utils.md5String(imageurl) + "." + StringUtils.getFileExtension(path, "png");
                        } else {
                            imageurl = com.obtalin.url.URLConst.base() + "/image/tool/" + giftInfo.icon;
                            path = imageurl;
                            path = AppCacheDir.getRootDir() + com.utils.Utils.md5String(imageurl) + "." + StringUtils.getFileExtension(path, "png");
                        }

                        File imgFile = new File(path);
                        // With the image cached, type 4 becomes a random-gift notice, animation
                        // types go to showBigAnimation with icon replaced by the full URL, and all
                        // others become a chat line.
                        if (imgFile.exists()) {
                            if (giftInfo.giftType == 4) {
                                dataManager.addRandGiftNotice(giftInfo, path);
                            } else if (IKtvAnimationInfo.isSupportedAnimationType(giftInfo.giftType)) {
                                giftInfo.icon = imageurl;
                                showBigAnimation(giftInfo);
                            } else {
                                showChatMessage(2, giftInfo.name, "送出", giftInfo);
                            }
                        } else {
                            // Otherwise the message is parked under the image URL and the image is
                            // queued; onSuccess replays it.
                            pendingDownloads.put(imageurl, new Object[]{type, isPrivate, chatInfo});
                            downloadQueue.enqueue(imageurl, imgFile, this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (type == 24) {
            // System messages use a fixed alias and style 1.
            showChatMessage(1, "系統消息", chatInfo.content);
        } else if (type == 22) {
            // Counts a heart in heartTotal when this user is the current singer.
            if (currentUser != null && currentUser.uid == AppData.instance.tokenInfo.uid) {
                heartTotal++;
            }
            if (fragment != null && chatInfo != null && chatInfo.userId != AppData.instance.tokenInfo.uid) {
                // At most 60 uids wait for animation; hearts beyond that still count in heartTotal
                // but are not animated.
                if (pendingHeartUids.size() < 60) {
                    pendingHeartUids.add(chatInfo.userId);
                }
                handler.removeCallbacks(flushTask);
                // Throttles flushTask to one run per 200 ms: it is posted at once if the last run
                // was at least 200 ms ago, otherwise 200 ms from now, replacing any pending post.
                if (System.currentTimeMillis() - lastFlushTime >= 200L) {
                    handler.post(flushTask);
                } else {
                    handler.postDelayed(flushTask, 200L);
                }
            }

            if (chatInfo != null) {//点赞飘心文字
                final String content = chatInfo.content;
                if (content != null && !content.isEmpty()) {
                    try {
                        final JSONObject payload = new JSONObject(chatInfo.content);
                        final String senderName = payload.optString("senderName");
                        final int senderUiD = payload.optInt("senderUid");
                        final String receiveName = payload.optString("recipientName");
                        final int receiveUid = payload.optInt("recipientUid");
                        final int typeIndex = payload.optInt("praiseType", 0);
                        int uid = AppData.instance.tokenInfo.uid;
                        // Own praise is not echoed, and a praiseType outside heartTaskTexts is
                        // ignored.
                        if (senderUiD != uid && typeIndex >= 0 && typeIndex < heartTaskTexts.length) {
                            String format = heartTaskTexts[typeIndex];
                            String nickName;
                            // Index 3 names the host. A praise aimed at this user uses one of two
                            // fixed strings chosen by sex, the first when sex is above 0 or the
                            // user info is missing. Others use the receiver's name or uid.
                            if (typeIndex == 3) {
                                nickName = hostName;
                            } else if (receiveUid == uid) {
                                UserInfo myInfo = UserInfoManager.getInstance().getMyInfo();
                                if (myInfo == null || myInfo.sex > 0)
                                    nickName = "你";
                                else
                                    nickName = "妳";
                            } else {
                                nickName = receiveName != null ? receiveName : String.valueOf(receiveUid);
                            }
                            if (nickName == null) nickName = "";
                            // Names over 8 characters are cut: "ABCDEFGHIJ" becomes "ABCDEFGH...".
                            if (nickName.length() > 8) {
                                nickName = nickName.substring(0, 8) + "...";
                            }
                            showChatMessage(1, senderName, String.format(format, nickName));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (type == 26) {
            // another member's sound effect; our own played when we chose it (event 2115)
            if (chatInfo.userId != AppData.instance.tokenInfo.uid) {
                try {
                    soundPoolManager.playSingleEffect(new JSONObject(chatInfo.content).optString("soundID"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (type == 28) {
            handleRedEnvelopeMessage(chatInfo);
        } else if (type == 30) {
            // A room update saves the full room to the table but copies only its description into
            // the room in use, or adopts the whole object when no room is loaded; a non-empty
            // description also becomes a notice.
            if (chatInfo != null && !TextUtils.isEmpty(chatInfo.content)) {
                try {
                    JSONObject json = new JSONObject(chatInfo.content).optJSONObject("roomInfo");
                    if (json != null) {
                        KtvRoomInfo newRoomInfo = new KtvRoomInfo();
                        newRoomInfo.toObject(json);
                        KtvRoomInfoTable.insertOrUpdate(newRoomInfo);
                        String description = newRoomInfo.description;
                        if (roomInfo != null) {
                            roomInfo.description = description;
                        } else {
                            roomInfo = newRoomInfo;
                        }
                        if (!TextUtils.isEmpty(description)) {
                            KtvDataManager.instance.addNotice(ActivityManager.getInstance().getTopActivity().getString(R.string.room_notice), description);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (type == 100) {
            // Batched hearts of type 100: heartCount is added to heartTotal when this user is the
            // current singer, and the sender's uid is queued that many times within the 60 cap.
            // With 58 queued and heartCount 3, two are added.
            try {
                final JSONObject json = new JSONObject(chatInfo.content);
                final int heartCount = json.optInt("heartCount");
                int type2 = json.getInt("type");
                if (type2 == 100) {
                    //给我点赞
                    if (currentUser != null && currentUser.uid == AppData.instance.tokenInfo.uid) {
                        heartTotal += heartCount;
                    }
                    if (fragment != null && chatInfo.userId != AppData.instance.tokenInfo.uid) {
                        if (pendingHeartUids.size() < 60) {
                            if (pendingHeartUids.size() + heartCount > 60) {
                                int rest = 60 - pendingHeartUids.size();
                                for (int i = 0; i < rest; i++) {
                                    pendingHeartUids.add(chatInfo.userId);
                                }
                            } else {
                                for (int i = 0; i < heartCount; i++) {
                                    pendingHeartUids.add(chatInfo.userId);
                                }
                            }
                        }
                        handler.removeCallbacks(flushTask);
                        if (System.currentTimeMillis() - lastFlushTime >= 200L) {
                            handler.post(flushTask);
                        } else {
                            handler.postDelayed(flushTask, 200L);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 29) {
            // Envelope results from others, as built by sendRedEnvelopeOpened, are shown only when
            // the red_show_set preference allows it (default true) and the fragment accepts them;
            // the tip view starts showing if it is idle.
            if (!TextUtils.isEmpty(chatInfo.content) && Configure.getInstance().prefs.getBoolean("red_show_set", true)) {
                try {
                    String json = chatInfo.content;
                    json = Base64.decodeString(json);
                    JSONObject obj = new JSONObject(json);
                    KtvRedEnvelopesData redData = KtvRedEnvelopesData.fromJson(obj);
                    if (redData != null) {
                        KtvLiveFragment f = fragment;
                        if (f.redPackMsgShow) {
                            redData.fragment = f;
                            SingleTipView tipView = f.redEnvelopeTip;
                            tipView.tipQueue.add(redData);
                            if (!tipView.showing) {
                                tipView.showNextTip();
                            }
                        }
                    }
                    // A result that emptied the packet goes on to the data manager with the
                    // message time, whether or not it was shown.
                    if (obj.has("openRecordFinish") && obj.optBoolean("openRecordFinish", false)) {
                        KtvDataManager.instance.onRedEnvelopeOpened(chatInfo.timestamp, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (type == 102) {
            //房间信息发生改变
            if (!TextUtils.isEmpty(chatInfo.content)) {
                LogUtils.logPrint(TAG, "ktvRoomInfoChanged:" + chatInfo.content);
                try {
                    JSONObject json = new JSONObject(chatInfo.content);
                    // Room changes apply only to the room in use, matched by roomId.
                    if (roomInfo != null && json.optInt("roomId", -1) == roomInfo.roomId) {
                        roomInfo.updateFromJson(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (type == 103) {
            //用户信息发生改变
            if (!TextUtils.isEmpty(chatInfo.content)) {
                LogUtils.logPrint(TAG, "ktvUserInfoChanged:" + chatInfo.content);
                try {
                    JSONObject json = new JSONObject(chatInfo.content);
                    //判断roomid
                    if (roomInfo != null && json.optInt("roomId", -1) == roomInfo.roomId) {
                        final int uid = json.optInt("uid");
                        if (uid > 0) {
                            SimpleUserInfo userInfo = SimpleUserManager.getInstance().getCachedUserInfo(uid);
                            Accessory accessory = null;
                            // An accessory update goes to this user's own info or to the cached
                            // user. A type-2 accessory also sets or clears the cached simple
                            // user's mountAccessory according to show, and the accessory is posted
                            // on the EventBus.
                            if ((accessory = Accessory.fromJson(json.optJSONObject("accessory"))) != null) {
                                if (UserInfoManager.getInstance().isMyUid(uid)) {
                                    UserInfoManager.getInstance().getMyInfo().setAccessory(accessory.type, accessory);
                                } else {
                                    UserInfo info = UserInfoManager.getInstance().getUserInfoOrRefresh(uid, 0, false, true);
                                    if (info != null) {
                                        info.setAccessory(accessory.type, accessory);
                                    }
                                }
                                if (userInfo != null && accessory.type == 2) {
                                    if (accessory.show) {
                                        userInfo.mountAccessory = accessory;
                                    } else {
                                        userInfo.mountAccessory = null;
                                    }
                                }
                                EventBus.getDefault().post(accessory);
                            }
                            // Tile icons replace the cached simple user's list only when the array
                            // converts.
                            if (userInfo != null) {
                                JSONArray array = json.optJSONArray("userTileIcons");
                                if (array != null) {
                                    String[] tileIcons = KtvChatUtils.toStringArray(array);
                                    if (tileIcons != null) {
                                        userInfo.tileIcons = tileIcons;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (type == 31) {
            final String body = chatInfo.content;
            try {
                // Each type-31 message adds one plugin, with no duplicate check, and the fragment
                // gets the whole list.
                PluginInfo pi = GsonTools.gson.fromJson(body, PluginInfo.class);
                pluginList.add(pi);
                fragment.openPluginWebView(pluginList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 32) {
            final String body = chatInfo.content;
            PluginInfo deleted = null;
            try {
                JSONObject json = new JSONObject(body);
                int id = json.optInt("id");

                // Removes the first plugin with the id while holding the list's lock; the fragment
                // gets the list even when parsing failed or nothing matched.
                synchronized (pluginList) {
                    for (PluginInfo pi : pluginList) {
                        if (id == pi.id) {
                            deleted = pi;
                            break;
                        }
                    }
                    if (deleted != null) {
                        pluginList.remove(deleted);
                    }
                }
            } catch (Exception e) {
            }
            fragment.openPluginWebView(pluginList);
        }
    }

    /**
     * Shows the open-record screen. On success it opens RedEnvelopesGetActivity from the top
     * activity with this user's award (only when isOpen), the packet and the record list; nothing
     * opens if packetInfo is absent. A failed reply is cast to ResponseError and shown as a
     * network error.
     */
    public static void handleRecordResult(Object obj, boolean isSuccess) {
        if (isSuccess) {
            Response response = Response.of(obj);
            if (response.isSuccess()) {
                final JSONObject json = response.json;
                boolean isOpen = json.optBoolean("isOpen");
                RedEnvelopesRecordInfo myAward = null;
                if (isOpen) {
                    myAward = new RedEnvelopesRecordInfo();
                    myAward.itemId = json.optInt("itemId");
                    myAward.itemQty = json.optInt("itemQty");
                    myAward.itemName = json.optString("itemName");
                }
                RedEnvelopesInfo2 envelopeInfo = null;
                String packetInfo = json.optString("packetInfo");
                if (!TextUtils.isEmpty(packetInfo)) {
                    envelopeInfo = GsonTools.gson.fromJson(packetInfo, RedEnvelopesInfo2.class);
                }
                String recordJSON = json.optString("openRecord");
                ArrayList<RedEnvelopesRecordInfo> records = null;
                if (!TextUtils.isEmpty(recordJSON)) {
                    Type type = new TypeToken<List<RedEnvelopesRecordInfo>>() {}.getType();
                    records = GsonTools.gson.fromJson(recordJSON, type);
                }
                if (envelopeInfo != null) {
                    BaseActivity topActivity = ActivityManager.getInstance().getTopActivity();
                    ActivityManager.startCurrentActivity(new Intent(topActivity, RedEnvelopesGetActivity.class)
                            .putExtra("KEY_MY_RECORD", myAward)// 我的中奖信息
                            .putExtra("RedEnvelopesInfo", envelopeInfo)
                            .putParcelableArrayListExtra("RedEnvelopesRecordInfo", records)
                    );
                }
            } else {
                StatusCodeUtils.showResponseError(response);
            }
        } else {
            ResponseError result = (ResponseError) obj;
            StatusCodeUtils.showVolleyError(result);
        }
    }

    /**
     * Handles an envelope announcement: the Base64 content is decoded to JSON, an envelope is
     * built from data, and a chat line is shown. A private one (type 2) is queued only for its
     * recipient, with no countdown. A public one reaches redEnvelopeQueue three seconds after a
     * countdown notice when this user is the current singer or a panel is already up; otherwise it
     * joins openingQueue and a countdown starts.
     */
    public final void handleRedEnvelopeMessage(ChatInfo chatInfo) {
        boolean isFromHost = false;
        try {
            if (!TextUtils.isEmpty(chatInfo.content)) {
                String json = Base64.decodeString(chatInfo.content);
                log("RedEnvelopes : Json " + json);
                JSONObject redEnvelopeData = new JSONObject(json);
                JSONObject sender = redEnvelopeData.optJSONObject("sender");
                RedEnvelopesInfo redEnvelopesInfo = null;
                JSONObject data = redEnvelopeData.optJSONObject("data");
                final String senderName = sender.optString("name");

                if (data != null) {
                    redEnvelopesInfo = new RedEnvelopesInfo();
                    redEnvelopesInfo.packetId = data.optInt("id");
                    redEnvelopesInfo.coin = 0;
                    redEnvelopesInfo.mess = data.optString("mess");
                    redEnvelopesInfo.type = data.optInt("type");
                    redEnvelopesInfo.createTime = data.optString("createTime");
                    JSONObject owner = data.optJSONObject("owner");
                    if (owner != null) {
                        redEnvelopesInfo.username = owner.optString("nickname");
                        redEnvelopesInfo.uid = owner.optInt("userId");
                    }
                    redEnvelopesInfo.toUid = data.optInt("toUid");
                    redEnvelopesInfo.roomId = data.optInt("roomId");
                    redEnvelopesInfo.totalQty = data.optInt("totalQty");
                }
                if (redEnvelopesInfo != null) {
                    //红包礼物消息
                    showChatMessage(3, redEnvelopesInfo.username, "送出", redEnvelopesInfo.isBox() ? R.drawable.icon_red_envelopes_box : R.drawable.icon_red_envelopes);

                    // Private envelope: only the recipient queues it, and no countdown or panel
                    // follows.
                    if (redEnvelopesInfo.type == 2) {//私发红包
                        if (redEnvelopesInfo.toUid == AppData.instance.tokenInfo.uid) {
                            enqueueRedEnvelope(redEnvelopesInfo, true);
                            if (fragment != null) {
                                fragment.setRedEnvelopeCount(getRedEnvelopeCount());
                            }
                        }
                        return;
                    } else if (currentUser != null && currentUser.uid == AppData.instance.tokenInfo.uid) {
                        isFromHost = true;
                    }
                    if (isFromHost) {//上麦用户
                        log("RedEnvelopes 上麦者");
                        postRedEnvelopeNotice(redEnvelopesInfo, 3);// 直接显示开始倒计时
                        // MSG_TIMER adds the envelope to redEnvelopeQueue after 3000 ms.
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMER, redEnvelopesInfo), 3000);
                    } else {
                        log("RedEnvelopes 普通用户 " + redEnvelopeShown);
                        if (redEnvelopeShown) {
                            postRedEnvelopeNotice(redEnvelopesInfo, 3);// 直接显示开始倒计时
                            handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMER, redEnvelopesInfo), 3000);
                        } else {
                            // Head insertion here and tail processing in the handler keep
                            // announcements in arrival order.
                            openingQueue.addFirst(redEnvelopesInfo);
                            if (!countdownRunning) {
                                startCountdown();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            log("RedEnvelopes : " + e.toString());
        }
    }

    /**
     * Runs the envelope flow on the handler thread. After destroy() every message is swallowed;
     * unknown codes return false, so the Handler's own handleMessage runs.
     */
    @Override
    public final boolean handleMessage(Message msg) {

        if (destroyed) return true;

        switch (msg.what) {
            case MSG_COUNTDOWN: {
                if (released) return true;

                LinkedList<RedEnvelopesInfo> openingQueue = this.openingQueue;

                long now = System.currentTimeMillis();
                long diff = Math.max(0, now - countdownStartTime);
                // Countdown from elapsed time: a diff of 0 to 999 ms gives 3, 1000 to 1999 gives
                // 2, 2000 to 2999 gives 1. The notice is posted only at 3, on the first tick.
                int countdown = (int) (3 - diff / 1000);
                log("紅包: 倒計時:" + countdown);
                if (countdown == 3) {
                    RedEnvelopesInfo redInfo = openingQueue != null && openingQueue.size() > 0 ? openingQueue.getLast() : null;
                    if (redInfo != null) {
                        postRedEnvelopeNotice(redInfo, countdown);
                    }
                }
                // Ticks every second until three seconds have passed; the tick at about 3000 ms
                // ends the countdown.
                if (diff < 3000L) {
                    handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                } else {
                    countdownRunning = false;
                    // If a panel is already up the countdown just ends; the envelope stays in
                    // openingQueue until MSG_SHOW closes the current panel and restarts the
                    // countdown.
                    if (!redEnvelopeShown) {
                        KtvLiveFragment f = fragment;
                        if (f != null) {
                            redEnvelopeShown = true;
                            // The panel shows the oldest waiting envelope, and waitTask starts
                            // timing it on the executor.
                            RedEnvelopesInfo info = openingQueue != null && openingQueue.size() > 0 ? openingQueue.getLast() : null;
                            currentRedEnvelope = info;
                            if (info != null) {
                                f.updateRedEnvelopeView(0, info, null);
                                executor.execute(waitTask);
                            }
                        }
                    }
                }
                break;
            }
            case MSG_SHOW: {
                // msg.obj is the Boolean sent by waitTask; true means the closed envelope can
                // still be opened later.
                boolean recivable = Boolean.parseBoolean(msg.obj.toString());//显示-领取
                KtvLiveFragment f = fragment;
                if (openingQueue != null && openingQueue.size() > 0) {
                    if (redEnvelopeQueue != null) {
                        // The shown envelope is at the tail; it leaves openingQueue either way and
                        // joins redEnvelopeQueue only when receivable.
                        RedEnvelopesInfo info = openingQueue.removeLast();
                        if (recivable) {
                            enqueueRedEnvelope(info, true);
                            if (f != null) {
                                f.setRedEnvelopeCount(getRedEnvelopeCount());
                            }
                        }
                        // Clearing redEnvelopeShown before startCountdown lets the next waiting
                        // envelope, if any, get its own panel.
                        redEnvelopeShown = false;
                        if (f != null) {
                            f.clearRedEnvelopes();
                        }
                        startCountdown();
                    }
                }
                break;
            }
            case MSG_TIMER: {//开始计时
                // A delayed envelope from handleRedEnvelopeMessage joins the openable queue, and
                // the count is refreshed.
                enqueueRedEnvelope((RedEnvelopesInfo) msg.obj, true);
                if (fragment != null) {
                    fragment.setRedEnvelopeCount(getRedEnvelopeCount());
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * Plays the sound for rid through playSound with 2 as the first argument, ignoring empty ids
     * and calls after destroy().
     */
    @Override
    public final void addToQueue(String rid) {
        if (!destroyed && soundPoolManager != null && !TextUtils.isEmpty(rid)) {
            soundPoolManager.playSound(2, rid);
        }
    }

    /**
     * Stops the stream cached under "2_" + rid (rid "abc" gives "2_abc") if the pool is not
     * released and the stream id is non-zero, and clears currentStreamId when it was that stream.
     */
    @Override
    public final void removeFromQueue(String rid) {
        if (soundPoolManager != null && !TextUtils.isEmpty(rid) && !soundPoolManager.released) {
            String key = "2_" + rid;
            Integer streamId = (Integer) soundPoolManager.streamCache.get(key);
            if (streamId != null && streamId != 0) {
                soundPoolManager.soundPool.stop(streamId);
                if (soundPoolManager.currentStreamId == streamId) {
                    soundPoolManager.currentStreamId = 0;
                }
            }
        }
    }

    /**
     * Handles the open reply. redEnvelopeOpening is cleared first and set again when a result is
     * shown. A success sends the opened result. Code 215036 zeroes the current envelope's coin,
     * removes it from openingQueue and shows its result panel with no record. Code 215035 carries
     * the result JSON in content, which is sent with finished false, so no finish flag is added.
     * Any other error is shown and the open button reset. redOpening is cleared at the end.
     */
    public final void handleOpenRedEnvelope(Object obj, boolean isSuccess) {
        log("紅包: 打开红包" + isSuccess + "  " + obj);
        redEnvelopeOpening = false;
        if (isSuccess) {
            Response response = Response.of(obj);
            if (response.isSuccess()) {
                sendRedEnvelopeOpened(response.json, true);
            } else {
                StatusCodeUtils.showResponseError(response);
            }
        } else {
            ResponseError result = (ResponseError) obj;
            int code = result.code;
            String msg = result.message;
            String description = result.content;
            KtvLiveFragment f = fragment;
            if (code == 215036) {
                if (currentRedEnvelope != null) {
                    currentRedEnvelope.coin = 0;
                    if (openingQueue != null && openingQueue.size() > 0) {
                        openingQueue.remove(currentRedEnvelope);
                    }
                    redEnvelopeOpening = true;
                    f.updateRedEnvelopeView(1, currentRedEnvelope, null);
                }
            } else if (code == 215035) {
                String data = description;
                log("紅包: 已經搶過紅包 -> " + data);
                try {
                    final JSONObject json = new JSONObject(data);
                    sendRedEnvelopeOpened(json, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                StatusCodeUtils.showError(code, msg);
                if (f != null) {
                    log("StopOpenAnim");
                    RedEnvelopesView improvedRedEnvelopeView = f.redEnvelopeView;
                    if (improvedRedEnvelopeView != null) {
                        improvedRedEnvelopeView.resetOpenButton();
                    }
                }
            }
            log("紅包: " + result.code + "  " + msg);
        }
        redOpening = false;
    }

    /**
     * Queues a sound handler id while holding the pendingMoves lock, and does nothing when the
     * microphone or its handler is absent.
     */
    public final void addSoundHandlerId(int id) {
        if (machine != null && machine.microPhone != null) {
            KtvSoundHandler handler = machine.microPhone.soundHandler;
            if (handler != null) {
                synchronized (handler.pendingMoves) {
                    handler.pendingMoves.add(id);
                }
            }
        }
    }

    public static void log(String message) {
        LogUtils.logPrint(TAG, message);
    }

    /**
     * Moves the lyric view to the playback position, only while it is visible; progress is passed
     * on unchanged.
     */
    @Override
    public final void onProgress(int progress, int totalTime) {
        if (fragment != null) {
            long time = progress;
            if (fragment.lyricView.getVisibility() == View.VISIBLE)
                fragment.lyricView.seekTo((int) time);
        }
    }

    /**
     * A single Runnable instance, so removeCallbacks(flushTask) can cancel a pending post before a
     * new one is made.
     */
    public final Runnable flushTask = new Runnable() {
        public void run() {
            KtvLivePresenter.this.flushTask();
        }
    };

    /**
     * Animates up to two queued hearts per run, then reposts itself after 200 ms while any remain;
     * 60 queued hearts take 30 runs, about 6 seconds. lastFlushTime lets incoming hearts choose
     * between posting now and delaying.
     */
    private void flushTask() {
        final Runnable task = flushTask;
        final Handler handler = this.handler;
        final List<Integer> list = pendingHeartUids;
        lastFlushTime = System.currentTimeMillis();
        // 每次最多处理两个
        for (int i = 0; i < 2; i++) {
            if (!list.isEmpty()) {
                final Integer uid = list.remove(0);
                KtvLiveFragment f = fragment;
                // Unboxing compares the uid value; hearts from this user are skipped.
                if (f != null && uid != AppData.instance.tokenInfo.uid) {
                    f.updateHeart(false);
                }
            } else {
                break;
            }
        }
        if (!list.isEmpty()) {
            handler.removeCallbacks(task);
            handler.postDelayed(task, 200L);
        }
    }

    /**
     * Handles a heart tap aimed at a current singer other than this user. A 100 ms runnable
     * animates the heart and counts the tap, and taps made while it is pending are dropped. A
     * one-second runnable sends the count, capped at 3, as a type-100 message and resets it. Taps
     * at 0, 200 and 400 ms give heartCount 3 at the one-second send, which also sends the one-time
     * praise.
     */
    public final void scheduleHeartbeat(boolean updateUI) {
        if (currentUser != null && currentUser.uid != AppData.instance.tokenInfo.uid) {
            if (!heartSending) {
                heartSending = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) return;
                        new SimpleDateFormat("HH:mm:ss");
                        heartCount = Math.min(3, heartCount);
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("uid", AppData.instance.tokenInfo.uid);
                            jsonObject.put("heartCount", heartCount);
                            jsonObject.put("type", 100);
                            KtvChatUtils.putUserTileIcons(AppData.instance.tokenInfo.uid, jsonObject);
                            KtvProtoController.sendChatMessage(100,
                                    System.currentTimeMillis(),
                                    jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 3次心跳才发送点赞,每秒1次
                        if (heartCount == 3 && !praiseSent) {
                            // The praise goes only once: praiseSent stays true until destroy()
                            // resets it.
                            log("發送點贊");
                            UserInfo myInfo = UserInfoManager.getInstance().getMyInfo();
                            if (myInfo != null) {
                                try {
                                    JSONObject obj = new JSONObject();
                                    obj.put("senderName", myInfo.nickname);
                                    obj.put("senderUid", myInfo.uid);
                                    KtvChatUtils.putStringArray(obj, myInfo.uid, "senderUserTileIcons");
                                    // A random index from 0 to length-1, inside the range the
                                    // receiver checks.
                                    final int type = random.nextInt(heartTaskTexts.length);
                                    if (currentUser != null) {
                                        obj.put("recipientName", currentUser.nickname);
                                        obj.put("recipientUid", currentUser.uid);
                                        obj.put("praiseType", type);
                                        KtvChatUtils.putStringArray(obj, currentUser.uid, "recipientUserTileIcons");
                                    }
                                    KtvProtoController.sendChatMessage(22, System.currentTimeMillis(), obj.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                praiseSent = true;
                            }
                        }
                        heartCount = 0;
                        heartSending = false;
                    }
                }, 1000);
            }
            if (!heartScheduled) {
                heartScheduled = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) return;
                        fragment.updateHeart(true);
                        heartCount++;
                        heartScheduled = false;
                    }
                }, 100);
            }
        }
    }

    /**
     * @param iKtvAnimationInfo 高级动画数据源信息
     */
    public final void showBigAnimation(IKtvAnimationInfo iKtvAnimationInfo) {
        // Queues an animation in the fragment once its file is local. A cached file calls the
        // listener at once, and an empty URL reports failure. Otherwise the listener is stored
        // under the URL in the manager, and a download starts only when no downloader exists for
        // that URL, so requests for one URL share a download.
        if (null != fragment) {
            final AnimationFileManager inst = AnimationFileManager.getInstance();
            final AnimationFileManager.Listener listener = new AnimationFileManager.Listener() {
                @Override
                public void onLoaded(boolean success, IKtvAnimationInfo info) {
                    if (success) {
                        final KtvLiveFragment f = fragment;
                        if (f == null || destroyed) {
                            return;
                        }
                        final LinkedList<IKtvAnimationInfo> queue = f.animationQueue;
                        // Mounts go right after the last mount in the queue, or at the front when
                        // there is none: in [gift, mount, gift] a new mount lands at index 2,
                        // ahead of the trailing gift. Other animations go to the end.
                        if (info instanceof KtvMountInfo) {
                            // 坐骑排在队列中最后一个坐骑之后
                            int pos = 0;
                            for (int i = queue.size() - 1; i >= 0; i--) {
                                if (queue.get(i) instanceof KtvMountInfo) {
                                    pos = i + 1;
                                    break;
                                }
                            }
                            queue.add(pos, info);
                        } else {
                            queue.offer(info);
                        }

                        LogUtils.logDebug("KtvLiveFragment",
                                "handleBigAnimation offer sourceType:%d, id:%d, size %d, isShowing %s", info.getSourceType(), info.getId(), queue.size(), f.animationPlaying);
                        if (!f.animationPlaying) {
                            // 需要执行更新目标组件的动画播放
                            f.showBigAnimation();
                        }
                    } else {
                        LogUtils.logPrint(TAG, "handleBigAnimation err:%s", info.getAnimationUrl());
                    }
                }
            };
            // The cache comes from the source type; isDownloaded checks the animation type, id and
            // URL together.
            final AnimationFileManager.AnimationCache fileCache = inst.cacheTypes.get(iKtvAnimationInfo.getSourceType());
            final boolean isFileExist = fileCache.isDownloaded(iKtvAnimationInfo.getAnimationType(), iKtvAnimationInfo.getId(), iKtvAnimationInfo.getAnimationUrl());
            if (isFileExist) {
                // 资源存在, 回调成功, 继续后续播放流程
                listener.onLoaded(true, iKtvAnimationInfo);
                return;
            }
            String url = iKtvAnimationInfo.getAnimationUrl();
            if (TextUtils.isEmpty(url)) {
                listener.onLoaded(false, iKtvAnimationInfo);
                return;
            }
            List<AnimationFileManager.PendingCallback> list = inst.listeners.computeIfAbsent(url, k -> {
                return new LinkedList<>();
            });
            AnimationFileManager.PendingCallback pendingCallback = new AnimationFileManager.PendingCallback();
            pendingCallback.listener = listener;
            pendingCallback.info = iKtvAnimationInfo;
            list.add(pendingCallback);

            // 下载逻辑
            url = iKtvAnimationInfo.getAnimationUrl();
            // The URL is marked as downloading even when a downloader already exists for it.
            inst.downloadingKeys.add(url);
            if (!inst.downloaders.containsKey(url)) {
                final File fileDir = new File(fileCache.getDir(iKtvAnimationInfo.getId()));
                FileUtils.createDirs(fileDir);
                fileCache.createAndEnqueue(iKtvAnimationInfo.getAnimationUrl(), iKtvAnimationInfo.getAnimationType(), iKtvAnimationInfo.getId(), false);
            }
        }
    }

    public interface PraiseType {}

    public class HeartQueueTask implements QueueTask.ChildTask {}
}
