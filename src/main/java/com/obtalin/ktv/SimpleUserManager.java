/*
 * Lazily created singleton that caches small user records by id. getUserInfo returns the cached
 * record or null. On a miss it queues the id and restarts a 600 ms timer on the main handler, so
 * ids requested in quick succession are fetched together in one getUsersInfo call. Results that
 * arrive through the "user._getUsersInfo" listener fill the cache and are passed to every
 * registered update listener, once per user.
 */
package com.obtalin.ktv;

import android.os.Handler;
import android.util.SparseArray;

import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.AppApplication;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.manager.SongDataMgr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * KRoom - SimpleUserManager
 */
public class SimpleUserManager implements SongDataMgr.DataListener {

    public static SimpleUserManager instance;
    public final SparseArray<SimpleUserInfo> userInfoCache = new SparseArray<>();
    /**
     * Holds the pendingUserIds lock around both the fetch and the clear, so an id added by
     * getUserInfo cannot slip between the two and be lost.
     */
    public final Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            synchronized (pendingUserIds) {
                SongDataMgr.getInstance().getUsersInfo(pendingUserIds);
                pendingUserIds.clear();
            }
        }
    };
    public final Handler handler;
    public final HashSet<Integer> pendingUserIds;
    /**
     * Listeners are added to this public list directly and are notified in list order.
     */
    public final ArrayList<OnUserInfoUpdateListener> updateListeners;

    public interface OnUserInfoUpdateListener {
        void onUserInfoUpdate(int userId, SimpleUserInfo userInfo);
    }

    public SimpleUserManager() {
        handler = AppApplication.getMainHandler();
        pendingUserIds = new HashSet<>();
        updateListeners = new ArrayList<>();
        SongDataMgr.getInstance().registerListener(this, new DataFilter("user._getUsersInfo"));
    }

    /**
     * The instance is created on the first call. Its constructor registers it with SongDataMgr for
     * user-info results.
     */
    public static SimpleUserManager getInstance() {
        if (instance == null) {
            instance = new SimpleUserManager();
        }
        return instance;
    }

    public SimpleUserInfo getUserInfo(int userId) {
        SimpleUserInfo info = userInfoCache.get(userId);
        if (info == null) {
            int[] oneId = new int[1];
            oneId[0] = userId;
            synchronized (pendingUserIds) {
                for (int id : oneId) {
                    pendingUserIds.add(id);
                }
            }
            // Example: calls for ids 3, 5 and 3 within 600 ms leave {3, 5} in the set. Each call
            // resets the timer, so one fetch runs 600 ms after the last call.
            handler.removeCallbacks(fetchTask);
            handler.postDelayed(fetchTask, 600);
        }
        return info;
    }

    public SimpleUserInfo getCachedUserInfo(int userId) {
        return userInfoCache.get(userId);
    }

    @Override
    public void onSuccess(Object result, String executeTime) {
        // The result is cast to a List of SimpleUserInfo. Each user replaces any cached entry with
        // the same id before the listeners hear about it.
        Iterator it = ((List) result).iterator();
        while (it.hasNext()) {
            SimpleUserInfo user = (SimpleUserInfo) it.next();
            userInfoCache.put(user.userId, user);
            Iterator<OnUserInfoUpdateListener> listeners = updateListeners.iterator();
            while (listeners.hasNext()) {
                listeners.next().onUserInfoUpdate(user.userId, user);
            }
        }
    }

    @Override
    public void onError(String error, ResponseError response) {
    }
}
