/*
 * Drives the room search screen. start builds the initial list from recently entered rooms cached
 * in an MMKV store. It keeps the valid entries, sorts them, trims the store to 20 and puts a
 * header row first. The shared items list then goes to a new adapter. onSuccess and onError react
 * only to the room.searchRoom command. They replace the adapter's rows with results or an empty
 * list and update the activity's loading and empty views.
 */
package com.obtalin.ktv.presenters;

import com.http.Response;
import com.http.volley.ResponseError;
import com.obtalin.Configure;
import com.obtalin.ktv.KtvRoomSearchActivity;
import com.obtalin.ktv.adapter.KtvRoomSearchAdapter;
import com.obtalin.ktv.beans.gson.KtvRoomInfo2;
import com.obtalin.manager.SongDataMgr;
import com.tencent.mmkv.MMKV;
import com.utils.GsonTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KtvRoomSearchPresenter implements KtvRoomSearchContact.Presenter, SongDataMgr.DataListener {
    public KtvRoomSearchActivity activity;
    public KtvRoomSearchAdapter adapter;
    /**
     * Must be non-null before start whenever cached rooms exist, since they are appended to it.
     */
    public ArrayList items;
    /**
     * Cached rooms after trimming, with the header row at index 0.
     */
    public ArrayList recentRooms;
    public KtvRoomInfo2 roomInfo;
    public SongDataMgr dataManager;

    @Override
    public void start() {
        ArrayList items = this.items;
        if (items != null) {
            items.clear();
        }
        Configure configure = Configure.getInstance();
        ArrayList cache = new ArrayList<>();
        MMKV roomCache = configure.lastInKRoomPrefs;
        // A missing cache store fails with a NullPointerException
        if (roomCache == null) {
            roomCache.getAll();
            throw null;
        }
        String[] keys = roomCache.allKeys();
        if (keys != null) {
            for (String key : keys) {
                String json = roomCache.getString(key, null);
                KtvRoomInfo2 info = GsonTools.gson.fromJson(json, KtvRoomInfo2.class);
                // Entries that deserialize to null or lack a positive createTime are left out of
                // the list but stay in the store.
                if (info != null && info.createTime > 0L) {
                    cache.add(info);
                }
            }
        }
        try {
            // Order comes from KtvRoomInfo2's own comparison; if sorting throws, the load order is
            // kept.
            Collections.sort(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keep the 20 most recent rooms and drop the rest from the cache
        if (cache.size() > 20) {
            ArrayList kept = new ArrayList<>();
            int size = cache.size();
            for (int i = 0; i < size; i++) {
                KtvRoomInfo2 info = (KtvRoomInfo2) cache.get(i);
                if (i < 20) {
                    kept.add(info);
                } else {
                    // Each dropped room is deleted by its roomId key and applied at once. With 23
                    // cached rooms, the last 3 after sorting are removed.
                    roomCache.remove("KRoom_ID_" + info.roomId);
                    roomCache.apply();
                }
            }
            cache = kept;
        }
        recentRooms = cache;
        if (!cache.isEmpty()) {
            // The header row carries fixed text and isGroup true; room rows always have isGroup
            // false.
            KtvRoomInfo2 group = new KtvRoomInfo2();
            group.content = "\u6700\u8fd1\u9032\u5165";
            group.isGroup = true;
            recentRooms.add(0, group);
            this.items.addAll(recentRooms);
        }
        KtvRoomSearchAdapter adapter = new KtvRoomSearchAdapter();
        // The adapter holds the same items list that start just filled.
        adapter.items = this.items;
        this.adapter = adapter;
        KtvRoomSearchActivity activity = this.activity;
        if (activity != null) {
            activity.mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void destroy() {
        dataManager.unregisterListener(this);
    }

    @Override
    public void onSuccess(Object result, String url) {
        KtvRoomSearchActivity activity = this.activity;
        HashMap params = SongDataMgr.parseKeyValues(url);
        if (((String) params.get("cmd")).equals("room.searchRoom")) {
            ArrayList data = new ArrayList();
            Response response = Response.of(result);
            if (response.isSuccess()) {
                JSONObject resp = response.getData();
                if (resp != null) {
                    // nameList entries that are not JSON objects are skipped.
                    JSONArray nameList = resp.optJSONArray("nameList");
                    if (nameList != null) {
                        int i = 0;
                        int length = nameList.length();
                        while (i < length) {
                            JSONObject roomObj = nameList.optJSONObject(i);
                            if (roomObj == null) {
                                i++;
                                continue;
                            }
                            KtvRoomInfo2 room = new KtvRoomInfo2();
                            room.roomId = roomObj.optInt("id");
                            room.roomName = roomObj.optString("name");
                            room.isGroup = false;
                            // Row text joins name and id: name Star and id 42 give "Star (ID:42)".
                            room.content = room.roomName + " (ID:" + room.roomId + ")";
                            data.add(room);
                            i++;
                        }
                    }
                    // A single idList object is placed first, ahead of the nameList rows.
                    JSONObject idRoom = resp.optJSONObject("idList");
                    if (idRoom != null) {
                        KtvRoomInfo2 room = new KtvRoomInfo2();
                        room.roomId = idRoom.optInt("id");
                        room.roomName = idRoom.optString("name");
                        room.isGroup = false;
                        room.content = room.roomName + " (ID:" + room.roomId + ")";
                        data.add(0, room);
                    }
                }
            }
            KtvRoomSearchAdapter mAdapter = adapter;
            if (mAdapter != null) {
                // The adapter gets a new list, so the recent rooms in items are no longer shown
                // after a search.
                mAdapter.items = data;
                mAdapter.notifyDataSetChanged();
            }
            if (activity != null) {
                activity.showLoading(false);
                // The empty view shows whenever no rows were built, including for unsuccessful
                // responses.
                activity.setEmptyViewVisible(data.isEmpty());
            }
        }
    }

    @Override
    public void onError(String url, ResponseError error) {
        KtvRoomSearchActivity activity = this.activity;
        HashMap params = SongDataMgr.parseKeyValues(url);
        if (((String) params.get("cmd")).equals("room.searchRoom")) {
            // A failed search clears the results, so the empty view is always shown.
            ArrayList data = new ArrayList();
            KtvRoomSearchAdapter mAdapter = adapter;
            if (mAdapter != null) {
                mAdapter.items = data;
                mAdapter.notifyDataSetChanged();
            }
            if (activity != null) {
                activity.showLoading(false);
                activity.setEmptyViewVisible(data.isEmpty());
            }
        }
    }
}
