/*
 * Keeps the live KTV room's state: the sing queue, the presenter, the room list and two incoming
 * audio queues. It turns server events into ChatInfo items that dispatchChat hands to the live
 * fragment on the main thread, and does nothing until liveFragment is set. updateQueue and
 * removeQueueItem keep singQueue, queueInfos and queueIdByUid in step and report changes to
 * SingQueueDataListeners by list position. As a SimpleUserManager listener, onUserInfoUpdate
 * completes work that was waiting on a user's profile: held welcome chats, queue entries and the
 * presenter notice. Audio chunks are copied into pooled UserVoice objects and split between a
 * presenter queue and a singer queue, each list serving as its own lock.
 */
package com.obtalin.ktv;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.obtalin.AppApplication;
import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.event.ShowEvent;
import com.obtalin.ktv.beans.KtvQueueInfo;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.ktv.beans.SingQueueInfo;
import com.obtalin.ktv.beans.UserVoice;
import com.obtalin.ktv.beans.gson.KtvGiftInfo;
import com.obtalin.ktv.beans.gson.KtvMountInfo;
import com.obtalin.ktv.beans.msg.KtvChatMsgData;
import com.obtalin.ktv.beans.msg.KtvComeInData;
import com.obtalin.ktv.beans.msg.KtvNormalNoticeData;
import com.obtalin.ktv.beans.msg.KtvRandGiftData;
import com.obtalin.ktv.beans.msg.KtvRedEnvelopesOpenFinishData;
import com.obtalin.ktv.data.ChatInfo;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.ktv.utils.KtvChatUtils;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.SongInfo;
import com.obtalin.model.UserInfo;
import com.obtalin.util.DynamicCachePool;
import com.obtalin.util.ResUtils;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KtvDataManager implements SimpleUserManager.OnUserInfoUpdateListener {
	public static KtvDataManager instance;

	/**
	 * Indices passed to these callbacks are positions in singQueue at the moment of the call, so a
	 * listener must apply them in the order received.
	 */
	public interface SingQueueDataListener {
		/**
		 * 队列数据被重置，删除/添加了多个歌者
		 */
		void onQueueReset();

		/**
		 * 某个索引的歌者信息被更新
		 */
		void onQueueItemUpdated(int index);

		/**
		 * 队列数据被更新
		 */
		void onQueueUpdated();

		/**
		 * 从队列中删除了某个歌者
		 */
		void onQueueItemRemoved(int index);
	}

	public int currentUid = 0;
	public volatile boolean ready = false;
    public boolean inRoom = false;
    public boolean started = false;
    public List<KtvRoomInfo> roomList;
	/**
	 * Recycles UserVoice objects for addVoice; voices go back through recycleVoice or clearVoices.
	 */
	public final UserVoicePool voicePool = new UserVoicePool();
	// 当前是否有主持人 0 表示没有主持人
	public int presenterUid = 0;
	// pending:主持人变化后，如果本地没有相关联的用户信息，则置为pending 状态。
	// 等拿到用户信息后再提示公告
	public boolean presenterPending = false;
	public KtvLiveFragment liveFragment;
	public KtvRoomInfo currentRoom;
	public boolean isPresenter;
	public boolean micEnabled;
	public boolean presenterChanging;
	public boolean presenterOffline;
    public SongInfo currentSong;
	public long lastActiveTime = System.currentTimeMillis();// 用户最后活动时间
	/**
	 * Presenter audio queue filled by addVoice when presenterVoice is true. The list is also the
	 * lock, shared with clearVoices.
	 */
	public final LinkedList<UserVoice> userVoices = new LinkedList<UserVoice>();
	/**
	 * Holds SingQueueDataListener instances; the raw type means each callback site casts elements
	 * back.
	 */
	public final ArrayList listeners = new ArrayList<SingQueueDataListener>();
    public final ArrayList<Integer> singerUids = new ArrayList<Integer>();
	// 演唱歌者队列
	public final ArrayList<SingQueueInfo> singQueue = new ArrayList<SingQueueInfo>();
	public final LinkedList<SongInfo> wtSingSongs = new LinkedList<SongInfo>();
	// 播放音频的队列
	public final LinkedList<UserVoice> voiceQueue = new LinkedList<UserVoice>();
	// 演唱歌者队列信息 以队列号为索引
	public final SparseArray<KtvQueueInfo> queueInfos = new SparseArray<KtvQueueInfo>();
	/**
	 * Maps a user ID to that user's queue number, and getQueueByUid resolves the number through
	 * queueInfos.
	 */
	public final SparseIntArray queueIdByUid = new SparseIntArray();
	// 等待显示的消息
	public final SparseArray<ChatInfo> pendingChats = new SparseArray<ChatInfo>();
	/**
	 * Resolved once when the manager is constructed and used by showSystemNotice.
	 */
	public final String systemPromptTitle = ResUtils.getString(R.string.system_prompt);
    public final ByteArrayPool byteArrayPool = new ByteArrayPool();

	/**
	 * Builds the display row for one queued singer. The nickname comes from the queue data when it
	 * is non-empty. Otherwise the cached profile is used. For the logged-in user with no cached
	 * profile, a stub is built from getMyInfo. Any other user with no profile gets a null user,
	 * which onUserInfoUpdate later fills in. Without queue data the row has an empty song name,
	 * duration 0 and isSinging false.
	 */
	public static SingQueueInfo buildSingQueueInfo(int uid, final KtvQueueInfo value) {
		int duration  = 0;
		SingQueueInfo result = new SingQueueInfo();
		result.userId = uid;
		result.index = value.number;
		String songName = "";
		boolean isSinging = false;
        SimpleUserInfo user;
		KtvQueueInfo.QueueData qd = value.queueData;
		if (qd != null && !TextUtils.isEmpty(qd.nick)) {
			user = new SimpleUserInfo();
            user.userId = uid;
			user.nickname = qd.nick;
		} else {
            user = SimpleUserManager.getInstance().getUserInfo(uid);
			if (user == null && uid == AppData.instance.tokenInfo.uid) {
                user = new SimpleUserInfo();
                user.userId = uid;
                UserInfo info = UserInfoManager.getInstance().getMyInfo();
                if (info != null) {
                    user.nickname = info.nickname;
                }
			}
		}
		result.user = user;
		// Song fields are taken even when only the nickname path above was skipped, so a row can
		// carry a cached user together with the queue's song.
		if(qd != null){
			songName = qd.name;
			duration = qd.duration;
			isSinging = qd.isSinging;
		}
		result.duration = duration;
		result.songName = songName;
		result.isSinging = isSinging;
		return result;
	}

	/**
	 * Runs when a profile arrives and completes three kinds of deferred work in turn: a welcome
	 * chat held in pendingChats for this uid, the uid's row in singQueue, and a presenter notice
	 * left pending by onPresenterUp or onPresenterChanged.
	 */
	@Override
	public final void onUserInfoUpdate(int uid, SimpleUserInfo info) {
		// 尝试更新队列中的用户信息
		// 根据全局索引存的ID查找是否有相同索引的，有则更新
		if (pendingChats.size() > 0 && pendingChats.indexOfKey(uid) >= 0) {
			// The held chat is removed before onUserEnter so a second update for the same uid does
			// not repeat the welcome.
			ChatInfo chatInfo = pendingChats.get(uid);
            pendingChats.remove(uid);
			onUserEnter(chatInfo, info);
		}

		// The probe carries only userId, so matching the row depends on SingQueueInfo.equals
		// comparing users.
		SingQueueInfo tmp = new SingQueueInfo();
		tmp.userId = uid;
		int index = singQueue.indexOf(tmp);
		if (index >= 0) {
			SingQueueInfo queueInfo = singQueue.get(index);
			queueInfo.user = info;
			for(Iterator iterator = listeners.iterator(); iterator.hasNext();){
				 ((SingQueueDataListener)iterator.next()).onQueueItemUpdated(index);
			}
		}
		// The pending flag is cleared first, so the "presenter up" notice and the ShowEvent with
		// code 2121 are emitted once per change of presenter.
		if (presenterPending && uid == presenterUid) {
			presenterPending = false;
			addNotice(ResUtils.getString(R.string.system_prompt), ResUtils.getFormattedString(R.string.presenter_up_notice, new Object[]{
				info.nickname
			}));
			EventBus.getDefault().post(new ShowEvent(2121, info));
		}
	}

	/**
	 * Turns a ChatInfo into an entry message carrying the user. If the room allows animated mounts
	 * and the user has one, it also posts the mount on the EventBus.
	 */
	public final void onUserEnter(ChatInfo msgInfo, SimpleUserInfo userInfo) {
        // The entry time is stamped here rather than taken from the server, so a chat held in
        // pendingChats shows when the profile arrived.
        msgInfo.timestamp = System.currentTimeMillis();
        KtvComeInData data = new KtvComeInData();
        data.userInfo = userInfo;
        msgInfo.chatData = data;

        dispatchChat(msgInfo);
        // 如果有动画坐骑，显示坐骑
        if (currentRoom != null && !currentRoom.banAnimationMount) {
            if (userInfo.mountAccessory != null) {
                KtvMountInfo mountInfo = KtvMountInfo.from(userInfo);
                // KtvMountInfo.from may yield null for a user it cannot map, and then no mount is
                // posted.
                if (mountInfo != null) {
                    EventBus.getDefault().post(mountInfo);
                }
            }
        }
	}

	/**
	 * Every chat path funnels through this method. Items without chatData, or arriving while no
	 * live fragment is attached, are dropped rather than queued.
	 */
	public final void dispatchChat(ChatInfo info) {
		if (liveFragment != null && info.chatData != null) {
			AppApplication.runOnMainThread(new ChatMessageDispatch(liveFragment, info));
		}
	}

    /**
     * Non-presenters skip their own messages, since fromUid matches the logged-in uid. A presenter
     * still receives them.
     */
    public final void onChatMessage(long timestamp, String payloadJson, boolean isPresenter, int fromUid) {
        // 如果不是主持人，需要跳过当前用户自己的消息
        if (!isPresenter && fromUid == AppData.instance.tokenInfo.uid) {
            LogUtils.logPrint("KtvDataManager", "不处理自己发送的消息");
            return;
        }

        ChatInfo info = new ChatInfo();
        info.userId = fromUid;
        info.timestamp = timestamp;
        info.chatData = null;
        // A payload that is not valid JSON is logged and dropped, because dispatchChat is reached
        // only after parsing succeeds.
        try {
            KtvChatMsgData data = KtvChatMsgData.fromJson(fromUid,  new JSONObject(payloadJson));
            info.chatData = data;
            dispatchChat(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void onRedEnvelopeOpened(long timestamp, JSONObject payload) {
        // The "red_show_set" preference defaults to true, so red envelope results show unless the
        // user turned them off.
        if (Configure.getInstance().preferences.getBoolean("red_show_set", true)) {
            ChatInfo msgInfo = new ChatInfo();
            msgInfo.userId = 0;
            msgInfo.timestamp = timestamp;
            KtvRedEnvelopesOpenFinishData chatData = null;
            try {
                KtvRedEnvelopesOpenFinishData finishData = new KtvRedEnvelopesOpenFinishData();
                // getJSONObject throws when "packetInfo" is absent. Any exception in this block
                // leaves chatData null, so nothing is dispatched.
                JSONObject packageInfo = payload.getJSONObject("packetInfo");
                finishData.envelopeType = packageInfo.optInt("type");
                // Only a finished open record becomes a chat item; a partial record sets the type
                // and is then discarded.
                boolean finish = payload.optBoolean("openRecordFinish", false);
                if (finish) {
                    finishData.packetData = payload;
                    JSONObject userObj = packageInfo.optJSONObject("owner");
                    finishData.userInfo = new SimpleUserInfo();
                    finishData.userInfo.userId = userObj.optInt("userId");
                    finishData.userInfo.nickname = userObj.optString("nickname");
                    finishData.userInfo.tileIcons = KtvChatUtils.toStringArray(
                        userObj.optJSONArray("userTileIcons"));
                    chatData = finishData;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            msgInfo.chatData = chatData;
            if (chatData != null) {
                dispatchChat(msgInfo);
            }
        }
    }

	public final void showSystemNotice(String noticeText) {
		addNotice(systemPromptTitle, noticeText);
	}

	/**
	 * Notices use userId 0 and the current time, marking them as system messages rather than chat
	 * from a user.
	 */
	public final void addNotice(String title, String noticeText) {
        ChatInfo msgInfo = new ChatInfo();
        msgInfo.userId = 0;
        msgInfo.timestamp = System.currentTimeMillis();
        KtvNormalNoticeData randData = new KtvNormalNoticeData(title, noticeText);
        msgInfo.chatData = randData;
        dispatchChat(msgInfo);
    }

	/**
	 * The gift's sender fields are copied into a new SimpleUserInfo, and the second argument is
	 * stored as the image URL with imageShown false.
	 */
	public final void addRandGiftNotice(KtvGiftInfo giftInfo, String conent) {
        ChatInfo msgInfo = new ChatInfo();
        msgInfo.userId = 0;
        msgInfo.timestamp = System.currentTimeMillis();
        KtvRandGiftData randData = new KtvRandGiftData();
        randData.gift = giftInfo;
        randData.imageUrl = conent;
        SimpleUserInfo userInfo = new SimpleUserInfo();
        randData.giftSender = userInfo;
        userInfo.nickname = giftInfo.name;
        userInfo.userId = giftInfo.uid;
        userInfo.tileIcons = giftInfo.userTileIcons;
        randData.imageShown = false;
        msgInfo.chatData = randData;

        dispatchChat(msgInfo);
    }

	/**
	 * Stores the queue record by number and by uid, then rebuilds the display row. If the user
	 * already has a row, it is removed and listeners get onQueueItemRemoved with the old position.
	 * The new row is always appended, so an update moves the singer to the end. For example,
	 * updating A in [A,B,C] reports removed(0) and leaves [B,C,A], followed by onQueueUpdated.
	 */
	public final void updateQueue(KtvQueueInfo queueInfo) {
		queueInfos.put(queueInfo.number, queueInfo);
		queueIdByUid.put(queueInfo.uids, queueInfo.number);
		SingQueueInfo userQueueInfo = buildSingQueueInfo(queueInfo.uids, queueInfo);
		int initialQueueSize = singQueue.indexOf(userQueueInfo);
		if (initialQueueSize != -1) {
			// 更新新增或编辑的歌曲信息
			singQueue.remove(initialQueueSize);
			if (listeners != null) {
				for (Iterator posi = listeners.iterator(); posi.hasNext();) {
					((SingQueueDataListener)posi.next()).onQueueItemRemoved(initialQueueSize);		
				}
			}
		}
		singQueue.add(userQueueInfo);
		for (Iterator iterator=listeners.iterator(); iterator.hasNext();) {
			((SingQueueDataListener)iterator.next()).onQueueUpdated();		
		}
	}

	/**
	 * Set by addVoice when a chunk lands in an empty queue; nothing in this class clears either
	 * flag.
	 */
	public boolean voiceBuffering;
	public boolean presenterVoiceBuffering;

	public static KtvDataManager getInstance() {
		return instance;
	}

	public final void recycleVoice(UserVoice voice) {
		voicePool.release(voice);
	}

	/** Room audio from IMProto: the presenter's talk or the singer's song, played after buffering. */
	public final void addVoice(boolean presenterVoice, byte[] data, int size) {
		UserVoice voice = (UserVoice) voicePool.acquire();
		if (voice.pcmData == null || voice.pcmData.length < size) {
			voice.pcmData = new byte[size];
		}
		System.arraycopy(data, 0, voice.pcmData, 0, size);
		voice.length = size;
		// The target list doubles as the lock, matching clearVoices for the presenter queue.
		LinkedList<UserVoice> queue = presenterVoice ? userVoices : voiceQueue;
		synchronized (queue) {
			// The buffering flag is raised only on the change from empty to non-empty, marking the
			// start of a new burst of audio.
			if (queue.isEmpty()) {
				if (presenterVoice) {
					presenterVoiceBuffering = true;
				} else {
					voiceBuffering = true;
				}
			}
			queue.add(voice);
		}
	}

	/**
	 * Empties only the presenter queue; voiceQueue is untouched. Each voice drops its PCM buffer
	 * before returning to the pool, so the next addVoice allocates a new one.
	 */
	public final void clearVoices() {
		synchronized(userVoices) {
            for (Iterator iterator = userVoices.iterator(); iterator.hasNext();) {
                UserVoice voice = (UserVoice) iterator.next();
                if (voice != null) {
                    voice.pcmData = null;
                    voice.length = 0;
                    // 写入缓存中
                    voicePool.release(voice);
                }
                // The iterator's remove is used while walking, which avoids a
                // ConcurrentModificationException on the LinkedList.
                iterator.remove();
            }
		}
	}

	/**
	 * Finds the user's row through the same userId-only probe as onUserInfoUpdate. The row's queue
	 * number is used to drop the record from queueInfos, and listeners get the row's former
	 * position. A uid with no row is ignored.
	 */
	public final void removeQueueItem(int uid) {
		SingQueueInfo userQueueInfo = new SingQueueInfo();
		userQueueInfo.userId = uid;
		int initialQueueSize = singQueue.indexOf(userQueueInfo);
		if (initialQueueSize != -1) {
			int number = singQueue.remove(initialQueueSize).index;
            queueInfos.remove(number);
			queueInfos.remove(uid);
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				((SingQueueDataListener)iterator.next()).onQueueItemRemoved(initialQueueSize);
			}

		}
	}

	/**
	 * Prefers the current room and then scans roomList linearly, returning null when neither holds
	 * the ID or the list is not loaded.
	 */
	public final KtvRoomInfo findRoom(int uid) {
		if(currentRoom != null)
			if(currentRoom.roomId == uid)
				return currentRoom;
		if(roomList == null)
			return null;
		for(Iterator iterator = roomList.iterator(); iterator.hasNext();) {
			KtvRoomInfo roomInfo = (KtvRoomInfo)iterator.next();
			if(roomInfo.roomId == uid)
				return roomInfo;
		}
		return null;
	}
	
	/**
	 * The long ID is narrowed to int for the lookup, and -1 serves as the "no queue" marker.
	 */
	public final KtvQueueInfo getQueueByUid(long uid) {
		int index = queueIdByUid.get((int) uid, -1);
		if (index != -1) {
			return queueInfos.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Announces the departure only for a positive uid, naming the user from the cache or falling
	 * back to the numeric ID. State is always reset and a ShowEvent with code 2120 is always
	 * posted, even for uid 0.
	 */
	public final void onPresenterDown(int uid) {
		if(uid > 0) {
			SimpleUserInfo info = SimpleUserManager.getInstance().getCachedUserInfo(uid);
			addNotice(ResUtils.getString(R.string.system_prompt), ResUtils.getFormattedString(R.string.presenter_down_notice, new Object[]{
				info == null ? String.valueOf(uid) : info.nickname
			}));
		}
		presenterUid = 0;
		presenterPending = false;
		EventBus.getDefault().post(new ShowEvent(2120, Integer.valueOf(uid)));
	}

	/**
	 * Unlike onPresenterUp, this adds no notice right away. When the profile is missing it only
	 * sets presenterPending, so onUserInfoUpdate announces the presenter later. A non-positive uid
	 * just stores the value.
	 */
	public final void onPresenterChanged(int uid) {
		presenterUid = uid;
		if(uid > 0)
		{
			SimpleUserInfo info = SimpleUserManager.getInstance().getUserInfo(uid);
			if (info == null)
				presenterPending = true;
			else
				presenterPending = false;
			EventBus.getDefault().post(new ShowEvent(2119, Integer.valueOf(uid)));
		}
	}

	/**
	 * Announces the new presenter at once if the profile is known, otherwise defers the
	 * announcement through presenterPending. When the presenter is the logged-in user, a
	 * best-practice tip is added as well.
	 */
	public final void onPresenterUp(int uid) {
		presenterUid = uid;
		SimpleUserInfo info = SimpleUserManager.getInstance().getUserInfo(uid);
		if (info != null)
		{
			presenterPending = false;
			addNotice(ResUtils.getString(R.string.system_prompt), ResUtils.getFormattedString(R.string.presenter_up_notice, new Object[] {
				info.nickname
			}));
		} else
		{
			presenterPending = true;
		}
		if(UserInfoManager.getInstance().isMyUid(uid))
			addNotice(ResUtils.getString(com.obtalin.R.string.tips_best_practice), ResUtils.getString(com.obtalin.R.string.tips_best_practice_being_presenter));
		EventBus.getDefault().post(new ShowEvent(2119, Integer.valueOf(uid)));
	}

	/**
	 * A linear scan of singQueue by userId that returns false for non-positive IDs.
	 */
	public final boolean isInSingQueue(int uid) {
		if(uid <= 0 || singQueue == null)
			return false;
		SingQueueInfo queueInfo;
		for(Iterator iterator = singQueue.iterator();iterator.hasNext();)
		{
			queueInfo = (SingQueueInfo)iterator.next();
			if(queueInfo != null && queueInfo.userId == uid)
				return true;
		}
		return false;
	}

	public final void clearSingSongs()
	{
		if (!wtSingSongs.isEmpty())
			wtSingSongs.clear();
		// Logs the size after clearing, which is therefore always 0.
		LogUtils.logPrint("KtvDataManager", (new StringBuilder("mWTSingSongs size:")).append(wtSingSongs.size()).toString());
	}

	public final void setCurrentUid(int uid)
	{
		currentUid = uid;
		LogUtils.logPrint("KtvDataManager", "setCurrentUid :" + uid);
	}

	public interface OnKtvChatMsgListener {
		void onChatMsg(ChatInfo chatinfo);
	}

	/**
	 * Carries one chat item to the main thread. The fragment is stored as an OnKtvChatMsgListener,
	 * so KtvLiveFragment must implement that interface.
	 */
	public static final class ChatMessageDispatch implements Runnable {
        public final OnKtvChatMsgListener listener;
        public final ChatInfo info;

        public ChatMessageDispatch(KtvLiveFragment liveFragment, ChatInfo newInfo) {
            listener = liveFragment;
            info = newInfo;
        }

		@Override
		public final void run()
		{
			listener.onChatMsg(info);
		}
	}

	/**
	 * Creates byte arrays of at least 256 bytes. create(100) returns 256 bytes, while create(1000)
	 * returns exactly 1000.
	 */
	public static final class ByteArrayPool extends DynamicCachePool<byte[]>
	{
        @Override
		public final byte[] create(int arg){
		     if(arg < 256)
		    	return new byte[256];
		     else
		    	return new byte[arg];
		}
	}
}
