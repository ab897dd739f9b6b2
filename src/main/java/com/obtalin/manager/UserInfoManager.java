/*
 * Keeps user profiles in memory and on disk, and fetches them through SongDataMgr with the
 * "user._getInfo" command. requestUserInfo records per-uid storage flags in pendingFlags and uses
 * loadingUids to block duplicate in-flight requests. SongDataMgr then calls onSuccess or onError,
 * which update the caches, the disk copy and every registered OnUserInfoUpdateListener. The
 * signed-in user is held apart in myInfo: it is filled from disk at startup and by setMyUid, and
 * kept current by RetryUserInfoListener, which copies fresh results in and schedules up to three
 * delayed retries through UserInfoRetryTask after failures.
 */
package com.obtalin.manager;

import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import androidx.core.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.http.volley.parser.UserInfoParser;
import com.obtalin.AppCacheDir;
import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.event.ClientEvent;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.im.utils.IMMsgManager;
import com.obtalin.model.TokenInfo;
import com.obtalin.model.UserInfo;
import com.obtalin.util.Constants;
import com.tencent.mmkv.MMKV;
import com.utils.FileUtils;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager implements SongDataMgr.DataListener {
    public static UserInfoManager instance;
    /**
     * Profile of the signed-in user; the same object is always updated in place with copyFrom, so
     * references returned by getMyInfo see later changes.
     */
    public final UserInfo myInfo = new UserInfo();
    public int myUid;
    /**
     * Set by updateMyInfo to block repeat calls; cleared by RetryUserInfoListener once any result
     * for myUid arrives.
     */
    public volatile boolean isUpdatingMyInfo = false;
    /**
     * Counts failed own-profile fetches in RetryUserInfoListener; once it exceeds 3, no further
     * retry is scheduled.
     */
    public int retryCount;
    public final SparseArray<UserInfo> userInfoCache = new SparseArray<>();
    /**
     * Per-uid bits from requestUserInfo: 0x1 keeps the result in memory with a timestamp, 0x2
     * writes its JSON to disk. A uid's bits are cleared once its response is handled.
     */
    public final SparseIntArray pendingFlags = new SparseIntArray();
    /**
     * Time in ms of the last network update for each uid; 0 marks an entry cached without a fresh
     * fetch, which makes it due for refresh.
     */
    public final SparseLongArray updateTimes = new SparseLongArray();
    public final ArrayList<OnUserInfoUpdateListener> listeners;
    public final SongDataMgr dataMgr;
    /**
     * Uids with a request in flight; each is removed in the finally block of onSuccess or onError
     * so that a later call can request it again.
     */
    public final HashSet<Integer> loadingUids = new HashSet<>();

    /**
     * Created lazily on the first call, without locking.
     */
    public static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public UserInfoManager() {
        // Added first, so it is notified before any listener added later through addListener.
        OnUserInfoUpdateListener retryListener = new RetryUserInfoListener(this);

        myInfo.uid = myUid = Configure.getInstance().getLastUid();
        listeners = new ArrayList<>();
        listeners.add(retryListener);
        dataMgr = SongDataMgr.getInstance();
        // Registers this object as a data listener with a filter for the user._getInfo command
        // that requestUserInfo sends.
        dataMgr.registerListener(this, new DataFilter("user._getInfo"));

        UserInfo info = loadUserInfoFromDisk(myUid);
        if (info != null) {
            myInfo.copyFrom(info);
        }

        //登录Token
        AppData appData = AppData.instance;
        // When no token uid is loaded yet, the last saved uid and token from Configure are
        // restored into AppData's token info.
        if (appData.tokenInfo.uid <= 0) {
            int lastUid = Configure.getInstance().getLastUid();
            String lastToken = Configure.getInstance().getLastToken();
            TokenInfo tokenInfo = appData.tokenInfo;
            tokenInfo.uid = lastUid;
            tokenInfo.token = lastToken;
        }
    }

    public void addListener(OnUserInfoUpdateListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Setting the update time to 0 makes the entry look stale, so getUserInfoOrRefresh with any
     * positive interval will request it again.
     */
    public void cacheUserInfo(UserInfo info) {
        if (info != null) {
            int uid = info.uid;
            userInfoCache.put(uid, info);

            updateTimes.put(uid, 0);
        }
    }

    /**
     * Returns null when the per-user file is missing, unreadable or not valid JSON.
     */
    public static UserInfo loadUserInfoFromDisk(int uid) {
        String dir = AppCacheDir.getUserDir(String.valueOf(uid));
        File userFile = new File(dir);
        if (userFile.exists()) {
            String content = FileUtils.readFile(userFile);
            if (content != null) {
                try {
                    JSONObject json = new JSONObject(content);
                    return new UserInfo(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Writes the raw response JSON to the per-user file named from its uid field; objects without
     * a uid are only logged.
     */
    public static void saveUserInfoToDisk(JSONObject object) {
        if (!object.has("uid")) {
            LogUtils.logDebug("UserInfoManager", "cacheUserOnDisk has not uid:" + object.toString());
            return;
        }
        String uid = object.optString("uid");
        String dir = AppCacheDir.getUserDir(uid);
        File fileUser = new File(dir);
        FileUtils.writeFile(fileUser, object.toString());
    }

    /**
     * The own uid is served from myInfo and other uids from the memory cache only; the result is
     * null when nothing is cached.
     */
    public UserInfo getUserInfo(int uid) {
        if (uid == myUid) {
            return myInfo;
        }

        return userInfoCache.get(uid);
    }

    /**
     * Returns null while myUid is 0. If myInfo was never filled, it starts a network update and
     * meanwhile answers from disk, or returns null when no file exists.
     */
    public UserInfo getMyInfo() {
        if (myUid == 0) {
            LogUtils.logPrint("UserInfoManager", "getMyInfo,my uid 0!!!!");
            return null;
        }
        if (myInfo.uid == 0) {
            updateMyInfo();
            UserInfo info = loadUserInfoFromDisk(myUid);
            if (info != null) {
                myInfo.copyFrom(info);
                return myInfo;
            }
            return null;
        }

        return myInfo;
    }

    public int getMyUid() {
        return myUid;
    }

    public boolean isMyUid(int uid) {
        return myUid > 0 && myUid == uid;
    }

    /**
     * Looks in memory first, then disk, then the network. For a missing entry with a positive uid
     * the disk is read: a hit is cached unless skipDisk is set, otherwise a request is sent, and
     * any disk copy is still returned. A cached entry is fetched again when it is older than
     * refreshInterval seconds: with 60 the threshold is 60000 ms, so an entry fetched 90 s ago is
     * requested again. An interval of 0 or less never refreshes.
     */
    public UserInfo getUserInfoOrRefresh(int uid, int refreshInterval, boolean force, boolean skipDisk) {
        UserInfo info = getUserInfo(uid);
        if (info == null) {
            // 内存中没有，先读磁盘缓存
            if (uid <= 0) {
                return null;
            } else {
                info =  loadUserInfoFromDisk(uid);
                if (info != null && !skipDisk) {
                    cacheUserInfo(info);
                } else {
                    requestUserInfo(uid, force);
                }
            }
        } else {
            int index = updateTimes.indexOfKey(uid);
            // A uid absent from updateTimes counts as time 0, so it is always due.
            long lastUpTime = index >= 0 ? updateTimes.get(uid) : 0;
            long intervalTime = refreshInterval * 1000;
            if (System.currentTimeMillis() - lastUpTime > intervalTime && refreshInterval > 0) {
                requestUserInfo(uid, force);
            }
        }
        return info;
    }

    public void removeListener(OnUserInfoUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Makes uid the current user. It tags crash and analytics reports, gives IMMsgManager the uid
     * only if it has none yet, and records today's date. It reloads myInfo from disk when the uid
     * changed or no nickname is set, and always ends with a forced network fetch.
     */
    public void setMyUid(int uid) {
        myUid = uid;
        FirebaseCrashlytics.getInstance().setUserId(String.valueOf(uid));
        GoogleAnalyticsManager.getInstance().setUserId(String.valueOf(uid));
        IMMsgManager imMsgManager = IMMsgManager.instance;
        if (imMsgManager.currentUid == 0) {
            imMsgManager.currentUid = uid;
        }
        // 记录GA上报的日期
        Configure configure = Configure.getInstance();
        int size = configure.mmkv.getStringSet("ga_report_time", new HashSet<String>()).size();
        LogUtils.logDebug("UserActionTracker", "threshode:%d|%d", 14, size);
        // Dates are added only while at most 14 are stored, so the set stops growing at 15
        // entries.
        if (size <= 14) {
            MMKV mmkv = Configure.getInstance().mmkv;
            Set<String> reportDays = mmkv.getStringSet("ga_report_time", new HashSet<String>());
            // With the yy-MM-dd format each calendar day is stored once, and the set is written
            // back only when the date is new.
            String today = new SimpleDateFormat("yy-MM-dd").format(new Date());
            int oldSize = reportDays.size();
            reportDays.add(today);
            if (oldSize != reportDays.size()) {
                mmkv.putStringSet("ga_report_time", reportDays);
                mmkv.apply();
            }
        }
        // Only uid and nickname are reset before the disk load; the other fields of myInfo keep
        // their previous values when no matching disk copy is found.
        if (myUid != myInfo.uid || myInfo.nickname == null) {
            myInfo.uid = uid;
            myInfo.nickname = "";
            myInfo.nickname = Constants.truncateWithEllipsis("");
            UserInfo info = loadUserInfoFromDisk(uid);
            // The uid check rejects a file whose content has a different uid, and event 1019 is
            // posted only when myInfo was filled from disk.
            if (info != null && info.uid == uid) {
                myInfo.copyFrom(info);
                EventBus.getDefault().post(new ClientEvent(1019, null));
            }
        }
        LogUtils.logPrint("UserInfoManager", "setMyUiduid:%d,nick:%s", myInfo.uid, myInfo.nickname);

        requestUserInfo(uid, true);
    }

    /**
     * Fetches the token's user and saves the result to disk. It does nothing while an earlier
     * update is pending; RetryUserInfoListener clears the flag when a result for myUid arrives.
     */
    public void updateMyInfo() {
        TokenInfo tokenInfo = AppData.instance.tokenInfo;
        if (isUpdatingMyInfo) {
            return;
        }
        LogUtils.logPrint("UserInfoManager", "updateMyInfo,id:" + tokenInfo.uid);
        isUpdatingMyInfo = true;
        if (tokenInfo.uid > 0) {
            requestUserInfo(tokenInfo.uid, true);
        }
    }

    /**
     * Flags are merged before the duplicate check, so a call made while a request is in flight
     * still changes how its result is stored. Example: a call with full false sets flag 1 and
     * sends the request; a second call with full true during loading raises the flag to 3 without
     * a new request, and the result is then also saved to disk.
     */
    public void requestUserInfo(int uid, boolean full) {
        if (uid <= 0) {
            return;
        }
        // 0x1: 结果缓存到内存, 0x2: 结果写入磁盘
        synchronized (pendingFlags) {
            int flag = pendingFlags.get(uid, 0);
            if (full) {
                flag |= 0x2;
            }
            flag |= 0x1;
            if (flag != pendingFlags.get(uid, 0)) {
                pendingFlags.put(uid, flag);
            }
        }
        synchronized (loadingUids) {
            if (!loadingUids.contains(uid)) {
                loadingUids.add(uid);
                dataMgr.request(new UserInfoParser(), "user._getInfo", "cmd", "user._getInfo", "singer", String.valueOf(uid));
            }
        }
    }

    /**
     * The uid comes from the singer value in the request tag, or is -1 when it cannot be parsed.
     * Pending flags are dropped and every listener receives a null profile. The uid is always
     * released from loadingUids, so it can be requested again.
     */
    @Override
    public void onError(String tag, ResponseError error) {
        HashMap<String, String> keyValues = SongDataMgr.parseKeyValues(tag);
        if (keyValues == null) {
            return;
        }
        String s = keyValues.get("singer");
        int uid;
        try {
            uid = Integer.parseInt(s);
        } catch (Exception e) {
            uid = -1;
        }
        try {
            pendingFlags.delete(uid);
            for (OnUserInfoUpdateListener listener : listeners) {
                listener.onUserInfoUpdated(uid, null);
            }
        } catch (Exception e) {
            LogUtils.logError("UserInfoManager", e);
        } finally {
            synchronized (loadingUids) {
                loadingUids.remove(uid);
            }
        }
    }

    @Override
    public void onSuccess(Object data, String tag) {
        HashMap<String, String> keyValues = SongDataMgr.parseKeyValues(tag);
        if (keyValues == null) {
            return;
        }
        Pair<JSONObject, UserInfo> pair = (Pair< JSONObject, UserInfo >)data;
        int uid = pair.second.uid;
        try {
            UserInfo info = userInfoCache.get(uid);
            if (info != null) {
                info.copyFrom(pair.second);
            } else {
                info = pair.second;
            }
            // Puts the entry in the cache and resets its time to 0; the 0x1 branch below then
            // stamps the current time.
            cacheUserInfo(info);
            LogUtils.logPrint("UserInfoManager", "onLoadDataFinish uid:%d,nick:%s" + tag, info.uid, info.nickname);

            ChatMsgHelper.instance.updateUserInfo(info);

            for (OnUserInfoUpdateListener listener : listeners) {
                listener.onUserInfoUpdated(uid, info);
            }
            int flag = pendingFlags.get(uid, 0);
            // requestUserInfo sets 0x1 for every uid it accepts, so a requested result normally
            // gets a real timestamp; a result whose flags are already cleared keeps time 0.
            if ((flag & 0x1) > 0) {
                userInfoCache.put(uid, info);
                updateTimes.put(uid, System.currentTimeMillis());
            }
            if ((flag & 0x2) > 0) {
                // Saves the unparsed server JSON, not the merged object.
                saveUserInfoToDisk(pair.first);
            }
            pendingFlags.delete(uid);
        } catch (Exception e) {
            LogUtils.logError("UserInfoManager", e);
        } finally {
            synchronized (loadingUids) {
                loadingUids.remove(uid);
            }
        }
    }

    public interface OnUserInfoUpdateListener {
        void onUserInfoUpdated(int uid, UserInfo info);
    }

    /**
     * Acts only on results for the signed-in user.
     */
    public static final class RetryUserInfoListener implements OnUserInfoUpdateListener {
        final UserInfoManager manager;

        RetryUserInfoListener(UserInfoManager manager) {
            this.manager = manager;
        }

        @Override
        public final void onUserInfoUpdated(int uid, UserInfo info) {
            UserInfoManager self = manager;
            if (uid == self.myUid) {
                self.isUpdatingMyInfo = false;
                if (info != null) {
                    // On success the uid is reported again to crash and analytics tracking before
                    // the data is copied into myInfo.
                    FirebaseCrashlytics.getInstance().setUserId(String.valueOf(uid));
                    GoogleAnalyticsManager.getInstance().setUserId(String.valueOf(uid));
                    self.myInfo.copyFrom(info);
                    EventBus.getDefault().post(new ClientEvent(1019, null));
                } else {
                    // Each retry waits retryCount seconds, giving 1 s, 2 s and then 3 s; the
                    // fourth failure stops retrying. new Handler() binds to the calling thread's
                    // Looper, so this must run on a thread that has one.
                    self.retryCount++;
                    if (self.retryCount > 3) {
                        return;
                    }
                    Handler handler = new Handler();
                    handler.postDelayed(new UserInfoRetryTask(this), self.retryCount * 1000);
                }
            }
        }
    }
}
