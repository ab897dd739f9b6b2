/*
 * Keeps three paged room lists (public, family and focused) for a room fragment and feeds them
 * from the shared SongDataMgr and a local string cache. start() wires the fragment's header,
 * footer and recycler view to the adapter, replays the cached first page of each list and the
 * cached family ranking, then registers on EventBus. destroy() undoes those registrations and
 * clears state, and resets notStarted so start() can run again afterwards. Network answers for
 * "room._getAllRoom" come through onSuccess/onFailure into handleRoomListResponse, which appends
 * parsed rooms to the list named by the response's own "type" field and refreshes the adapter when
 * that list is showing. Type codes 1, 2 and 3 mean public, family and focus everywhere, and family
 * ranking answers arrive through onSuccess(ResponseInfo) and fill the header view.
 */
package com.obtalin.controller;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.database.table.KtvRoomInfoTable;
import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.adapter.EasyBothAdapter;
import com.obtalin.adapter.KtvRoomListAdapter;
import com.obtalin.component.KRoomHeaderView;
import com.obtalin.component.LoadMoreView;
import com.obtalin.event.KtvEvent;
import com.obtalin.family.model.FamilyInfo;
import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.family.net.utils.RcParamParser;
import com.obtalin.family.net.utils.ResponseInfo;
import com.obtalin.family.utils.LifeCycleListener;
import com.obtalin.family.utils.LifeCycleResponseListener;
import com.obtalin.fragments.KRoomFragment;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.StrCacheManager;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obtalin.listeners.KRoomRefreshClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the SongDataMgr data callback (OnDataCallBack), the callback for family network
 * commands (OnResponseListener) and a lifecycle listener whose isActive() defers to the fragment.
 */
public class KtvRoomListPresenter implements KtvRoomListContact.Presenter, OnDataCallBack, OnResponseListener, LifeCycleListener {
    private static final String TAG = "KtvRoomListPresenter";
    public StrCacheManager cacheManager;
    public DataResponseListener dataListener;
    public SongDataMgr dataMgr;
    public final KRoomFragment fragment;
    /**
     * True while that list's next network response still has to be written to cache; cacheRoomList
     * sets it false after the first write, and setListType uses it to decide whether showing that
     * tab starts a refresh.
     */
    public boolean publicCacheSaved = true;
    public boolean familyCacheSaved = true;
    public boolean focusCacheSaved = true;
    /**
     * Set true by a successful network refresh of that type, and false when a network page brings
     * fewer than 20 rooms or none.
     */
    public boolean hasMorePublic = true;
    public boolean hasMoreFamily = true;
    public boolean hasMoreFocus = true;
    /**
     * setListType resets a counter to 0 when it triggers a refresh, and an empty network page of
     * that type lowers it by one.
     */
    public int publicPage = 0;
    public int familyPage = 0;
    public int focusPage = 0;
    /**
     * Which list the adapter currently shows: 1 public, 2 family, 3 focus; starts on public.
     */
    public int listType = 1;
    public KtvRoomListAdapter adapter;
    /**
     * Guards start() so its setup runs once; destroy() sets it back to true so the next start()
     * rebuilds everything.
     */
    public boolean notStarted = true;
    public Context context;

    public final ArrayList<KtvRoomInfo> publicRooms;
    public final ArrayList<KtvRoomInfo> familyRooms;
    public final ArrayList<KtvRoomInfo> focusRooms;

    /**
     * Bound to the looper of the thread that builds the presenter; loadRoomsDelayed posts refresh
     * tasks to it.
     */
    public final Handler handler = new Handler();
    public final LifeCycleResponseListener lifeCycleListener;

    public KtvRoomListPresenter(KRoomFragment fragment) {
        this.fragment = fragment;
        // Back-pointer set before anything else so the fragment can reach this presenter.
        this.fragment.presenter = this;
        // getActivity() can be null if the fragment is not attached yet; start() tries again for
        // both the context and the cache manager.
        this.context = fragment.getActivity();

        publicRooms = new ArrayList<>();
        familyRooms = new ArrayList<>();
        focusRooms = new ArrayList<>();

        listenForRooms();
        if (null != this.context) {
            cacheManager = StrCacheManager.getInstance(this.context);
        }
        adapter = new KtvRoomListAdapter(fragment);
        //监听生命周期
        lifeCycleListener = new LifeCycleResponseListener(this, this);
    }

    /**
     * Also called from start() after destroy() has cleared dataMgr, so each restart registers a
     * fresh DataResponseListener with the filter below.
     */
    private void listenForRooms() {
        this.dataMgr = SongDataMgr.getInstance();
        DataFilter df = new DataFilter();
        // Only these two function names reach onSuccess/onFailure through dataListener. Any other
        // request routed through SongDataMgr is filtered out.
        df.add("room._getAllRoom");
        df.add("room.focus");
        dataListener = new DataResponseListener(this);
        dataMgr.registerListener(dataListener, df);
    }

    @Override
    public void start() {
        // All setup below runs only on the first call after construction or destroy(); later calls
        // do nothing.
        if (notStarted) {
            notStarted = false;
            if (adapter == null) {
                adapter = new KtvRoomListAdapter(fragment);
            }
            if (null == dataMgr) {
                listenForRooms();
            }
            if (null == context) {
                context = fragment.getActivity();
            }
            if (null == cacheManager && null != context) {
                cacheManager = StrCacheManager.getInstance(context);
            }
            final KRoomFragment roomFragment = this.fragment;
            // The header view is created lazily, and its menu clicks are routed back to the
            // fragment.
            if (roomFragment.headerView == null) {
                roomFragment.headerView = new KRoomHeaderView(roomFragment.getActivity());
                roomFragment.headerView.setOnMenuClickListener(roomFragment);
            }
            final KRoomHeaderView headerView = roomFragment.headerView;
            if (headerView != null) {
                adapter.headerView = headerView;
            }
            final EasyBothAdapter footerAdapter = this.adapter;
            if (roomFragment.loadMoreView == null) {
                roomFragment.loadMoreView = new LoadMoreView(roomFragment.getActivity());
            }
            roomFragment.loadMoreView.setClickable(true);
            // Tapping the footer's text view hands control to KRoomRefreshClickListener for this
            // fragment.
            roomFragment.loadMoreView.findViewById(R.id.text).setOnClickListener(new KRoomRefreshClickListener(roomFragment));
            footerAdapter.footerView = roomFragment.loadMoreView;
            final EasyBothAdapter bothAdapter = this.adapter;
            if (bothAdapter != null) {
                bothAdapter.itemClickListener = roomFragment;
                bothAdapter.roomFragment = roomFragment;
            }
            // The adapter is attached only after its header, footer and click targets are set, so
            // the first layout already includes them.
            roomFragment.recyclerView.setAdapter(bothAdapter);

            // Each cached first page is replayed with fromCache true and page 0, so it only
            // appends to the lists and updates the adapter: nothing is cleared, the refresh UI is
            // untouched, nothing goes to the database, hasMore flags stay and nothing is written
            // back to cache. The list filled is the "type" stored inside the cached JSON.
            if (null != cacheManager) {
                String cacheKey = buildRoomListCacheKey(1);
                String cacheData = cacheManager.get(cacheKey);
                if (!TextUtils.isEmpty(cacheData)) {
                    handleRoomListResponse(true, true, cacheData, 1, 0);
                }

                log("Cache Data Public : " + cacheData);
                cacheKey = buildRoomListCacheKey(2);
                cacheData = cacheManager.get(cacheKey);
                if (!TextUtils.isEmpty(cacheData)) {
                    handleRoomListResponse(true, true, cacheData, 2, 0);
                }
                log("Cache Data Family :" + cacheData);
                cacheKey = buildRoomListCacheKey(3);
                cacheData = cacheManager.get(cacheKey);
                if (!TextUtils.isEmpty(cacheData)) {
                    handleRoomListResponse(true, true, cacheData, 3, 0);
                }
                log("Cache Data Focus :" + cacheData);


                // The weekly family ranking is cached under a fixed key by
                // handleFamilyRankResponse; replaying it only fills the header.
                cacheKey = "family_rank_week";
                cacheData = cacheManager.get(cacheKey);
                if (!TextUtils.isEmpty(cacheData)) {
                    handleFamilyRankResponse(cacheData, true);
                }
            }
            // Registration lets EventBus deliver KtvRoomFocus events to onEventMainThread on the
            // main thread.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        // Dropping the listener and nulling dataMgr makes the next start() call listenForRooms()
        // again.
        if (null != dataMgr) {
            dataMgr.unregisterListener(dataListener);
            dataListener.callback = null;
            dataListener = null;
            dataMgr = null;
        }
        // The room lists are final, so they are emptied here instead of being replaced; start()
        // builds a new adapter.
        this.adapter = null;
        this.notStarted = true;
        this.cacheManager = null;
        this.context = null;
        if (publicRooms != null) {
            publicRooms.clear();
        }
        if (familyRooms != null) {
            familyRooms.clear();
        }
        if (focusRooms != null) {
            focusRooms.clear();
        }
    }

    /**
     * Points the adapter at the list for the chosen type, then refreshes from page 0 only if that
     * type's cache flag is still set. Example: the first switch to family with familyCacheSaved
     * true sets familyPage to 0 and calls startRefresh; once a network family page has been cached
     * the flag is false, and later switches just show the rooms already held. Values other than 1
     * to 3 leave the adapter as it is and start no refresh.
     */
    public void setListType(int listType) {
        this.listType = listType;
        final ArrayList<KtvRoomInfo> ftList = this.familyRooms;
        final ArrayList<KtvRoomInfo> ptList = this.publicRooms;
        if (listType == 1) {
            this.adapter.setRooms(ptList);
        } else if (listType == 2) {
            this.adapter.setRooms(ftList);
        } else if (listType == 3) {
            this.adapter.setRooms(focusRooms);
        }
        if (this.familyCacheSaved && listType == 2) {
            familyPage = 0;
            fragment.startRefresh();
            log("Family Refresh");
        } else if (this.publicCacheSaved && listType == 1) {
            publicPage = 0;
            fragment.startRefresh();
            log("Public Refresh");
        } else if (this.focusCacheSaved && listType == 3) {
            focusPage = 0;
            fragment.startRefresh();
            log("Focus Refresh");
        }

        log(new StringBuilder().append("Type : ").append(listType).append("   FamilySize : ").append(ftList == null ? 0 : ftList.size())
                .append("  PublicSize : ").append(ptList == null ? 0 : ptList.size()).toString());
    }

    /**
     * A zero delay still defers the load to a later turn of the handler's looper instead of
     * running it inside this call. Note that the task's constructor takes page before type.
     */
    public void loadRoomsDelayed(int type, int page) {
        RoomListRefreshTask task = new RoomListRefreshTask(this, page, type);
        handler.postDelayed(task, 0);
    }

    /**
     * obj is the raw response or a ResponseError; listType and pageNo come from the request
     * parameters, or are the type and 0 for cache replay. Page 0 counts as a refresh and any other
     * value as load-more.
     */
    public void handleRoomListResponse(boolean result, boolean fromCache, Object obj, int listType, int pageNo) {
        log("Handle :  fromCache " + fromCache + "  Success : " + result + "   ListType : " + listType + "   PageIndex : " + pageNo);
        final boolean refresh = (pageNo == 0);
        final KRoomFragment roomFragment = this.fragment;
        final ArrayList<KtvRoomInfo> focusRooms = this.focusRooms;
        final ArrayList<KtvRoomInfo> f_rooms = this.familyRooms;
        final ArrayList<KtvRoomInfo> p_rooms = this.publicRooms;
        // Only network responses may clear lists and end the refresh or load-more UI; cache replay
        // skips both.
        if (!fromCache) {
            // Clearing happens only when a refresh succeeds, so a failed pull-to-refresh keeps the
            // rooms already shown. The list is chosen here by the request's listType argument.
            if (refresh && result) {
                if (listType == 1) {
                    p_rooms.clear();
                    hasMorePublic = true;
                    log("ClearPublicDATA");
                } else if (listType == 2) {
                    f_rooms.clear();
                    hasMoreFamily = true;
                    log("ClearFamilyDATA");
                } else if (listType == 3) {
                    focusRooms.clear();
                    hasMoreFocus = true;
                    log("ClearFocusDATA");
                }
            }
            log("handleGetKtvRoomList: isRefreshing " + refresh);
            // Runs whether or not the request succeeded: page 0 stops the pull-to-refresh
            // indicator, and any other page, including -1 from a missing parameter, resets the
            // load-more listener.
            if (refresh) {
                roomFragment.refreshLayout.refreshComplete();
            } else {
                roomFragment.loadMoreListener.resetState();
                log("loadMoreCompelete");
            }
        }
        if (result) {
            Response rsp = Response.of(obj);
            JSONObject tmp;
            if (rsp.isSuccess() && (tmp = rsp.json) != null) {
                // From here on the target list is chosen by the response's own "type" field. A
                // missing field gives -1, which matches no list, so the parsed rooms are dropped.
                final int type = tmp.optInt("type", -1);
                String json = tmp.optString("data");
                log("Data : " + json);
                if (!TextUtils.isEmpty(json)) {
                    List<KtvRoomInfo> infos = null;
                    // Any exception while parsing discards the whole page by setting infos to
                    // null, so it is handled like an empty page.
                    try {
                        JSONArray array = new JSONArray(json);
                        final int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = array.getJSONObject(i);
                            if (item != null) {
                                KtvRoomInfo info = new KtvRoomInfo();
                                info.toObject(item);
                                if (infos == null) {
                                    infos = new ArrayList<>();
                                }
                                infos.add(info);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        log("Error : " + e.toString());
                        infos = null;
                    }
                    if (infos != null && !infos.isEmpty()) {
                        if (!fromCache) {
                            // Only rooms from the network are written to KtvRoomInfoTable; cached
                            // pages are not written again.
                            KtvRoomInfoTable.insertOrUpdate(infos);
                        }
                        if (type == 1) {
                            p_rooms.addAll(infos);
                        } else if (type == 2) {
                            f_rooms.addAll(infos);
                        } else if (type == 3) {
                            focusRooms.addAll(infos);
                        }
                        // The adapter is re-pointed only when the updated list is the one on
                        // screen.
                        if (this.listType == type) {
                            if (type == 1) {
                                adapter.setRooms(p_rooms);
                            } else if (type == 2) {
                                adapter.setRooms(f_rooms);
                            } else if (type == 3) {
                                adapter.setRooms(focusRooms);
                            }
                        }
                        // A network page with fewer than 20 rooms ends paging for that type: 20
                        // rooms keep hasMore true, 19 set it false.
                        if (!fromCache && (infos.size() < 20)) {
                            if (type == 1) {
                                hasMorePublic = false;
                            } else if (type == 2) {
                                hasMoreFamily = false;
                            } else if (type == 3) {
                                hasMoreFocus = false;
                            }
                        }
                    } else {
                        // An empty or unparsable network page stops paging and lowers that type's
                        // page counter by one, e.g. focusPage 3 becomes 2, then redraws the
                        // adapter.
                        if (!fromCache) {
                            if (type == 1) {
                                hasMorePublic = false;
                                --publicPage;
                            } else if (type == 2) {
                                hasMoreFamily = false;
                                --familyPage;
                            } else if (type == 3) {
                                hasMoreFocus = false;
                                --focusPage;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // Every successful network envelope goes to cacheRoomList, even an empty one; it
                // writes only if that type's flag is still set.
                if (!fromCache) {
                    cacheRoomList(obj, type, fromCache);
                }
            }
            // Load-more state 0 follows any successful request and 1 any failed one, whatever the
            // response contained.
            roomFragment.setLoadMoreState(0);
        } else {
            if (obj instanceof ResponseError) {
                final ResponseError re = (ResponseError) obj;
                final String msg = re.message;
                final int code = re.code;
                log("Error : " + re.content + "  " + code + "   " + msg);
                // The error code and message are shown only when obj is a ResponseError; other
                // failure objects just change the load-more state.
                StatusCodeUtils.showError(code, msg);
            }
            roomFragment.setLoadMoreState(1);
        }
    }

    @Override
    public boolean isActive() {
        return fragment.isActive();
    }

    @Override
    public void onSuccess(String funcName, Object obj, HashMap params) {
        if (!TextUtils.isEmpty(funcName)) {
            if (funcName.equals("room._getAllRoom")) {
                final int type = parseIntParam("type", params);
                final int pageNo = parseIntParam("page", params);
                long startTime = -1;
                if (params != null && params.containsKey("startTime")) {
                    startTime = Long.parseLong((String) params.get("startTime"));
                }
                handleRoomListResponse(true, false, obj, type, pageNo);
            } else if (funcName.equals("room.focus")) {
                final Response rsp = Response.of(obj);
                if (rsp.isSuccess()) {
                    final JSONObject tmp = rsp.getData();
                    final int roomId = tmp.optInt("room");
                    final int focus = tmp.optInt("focus");
                    if (focus <= 0) {
                        final KtvRoomInfo info = new KtvRoomInfo();
                        info.roomId = roomId;
                        info.isFocus = false;
                        EventBus.getDefault().post(new KtvEvent.KtvRoomFocus(info));
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(String funcName, ResponseError error, HashMap params) {
        if (!TextUtils.isEmpty(funcName)) {
            if (funcName.equals("room._getAllRoom")) {
                final int type = parseIntParam("type", params);
                final int pageNo = parseIntParam("page", params);
                long startTime = -1;
                if (params != null && params.containsKey("startTime")) {
                    startTime = Long.parseLong((String) params.get("startTime"));
                }
                handleRoomListResponse(false, false, error, type, pageNo);
            }
        }
    }

    /**
     * Finds the room in the focus list by roomId and copies the new isFocus onto it. A newly
     * focused room that was not listed goes to the front, and a listed room that was unfocused is
     * removed; other cases only update the flag. Adapter positions are shifted by one when a
     * header is present, e.g. removing index 2 with a header notifies position 3. The adapter is
     * notified only while the focus list is showing.
     */
    public void onEventMainThread(KtvEvent.KtvRoomFocus event) {
        int index = -1;
        final KtvRoomInfo roomInfo = event.roomInfo;
        final ArrayList<KtvRoomInfo> focusList = this.focusRooms;
        final int size = focusList.size();
        for (int i = 0; i < size; i++) {
            final KtvRoomInfo info = focusList.get(i);
            if (info.roomId == roomInfo.roomId) {
                info.isFocus = roomInfo.isFocus;
                index = i;
                break;
            }
        }
        if (index == -1 && roomInfo.isFocus == true) {
            focusList.add(0, roomInfo);
            if (listType == 3) {
                this.adapter.notifyItemInserted(adapter.hasHeader() ? 1 : 0);
            }
        } else if (index != -1 && !roomInfo.isFocus) {
            focusList.remove(index);
            if (listType == 3) {
                this.adapter.notifyItemRemoved(adapter.hasHeader() ? 1 + index : index);
            }
        }
    }

    /**
     * Writes the raw response text under the per-type key once. The flag is cleared even when
     * cacheManager is null, and type values other than 1 to 3 do nothing.
     */
    private void cacheRoomList(Object obj, int listType, boolean fromCache) {
        final String cacheData = obj.toString();
        log("Save Cache :" + fromCache + "  " + listType + "  " + publicCacheSaved + "   " + familyCacheSaved);
        if (listType == 1 && this.publicCacheSaved) {
            if (null != cacheManager) {
                cacheManager.put(buildRoomListCacheKey(listType), cacheData);
            }
            publicCacheSaved = false;
        } else if (listType == 2 && this.familyCacheSaved) {
            if (null != cacheManager) {
                cacheManager.put(buildRoomListCacheKey(listType), cacheData);
            }
            familyCacheSaved = false;
        } else if (listType == 3 && this.focusCacheSaved) {
            if (null != cacheManager) {
                cacheManager.put(buildRoomListCacheKey(listType), cacheData);
            }
            focusCacheSaved = false;
        }

    }

    /**
     * Keys are "room._getAllRoom__" plus the type. The focus list also gets "_" and the current
     * user's uid, so each user keeps a separate focus cache: type 1 gives "room._getAllRoom__1",
     * and type 3 with uid 42 gives "room._getAllRoom__3_42".
     */
    public static String buildRoomListCacheKey(final int listType) {
        String cacheKey = "room._getAllRoom__";
        cacheKey = cacheKey + listType;
        if (listType == 3) {
            cacheKey = cacheKey + "_" + UserInfoManager.getInstance().myUid;
        }
        log(" buildRoomListCacheKey : " + cacheKey);
        return cacheKey;
    }

    public static void log(String msg) {
        LogUtils.logDebug(TAG, msg);
    }

    /**
     * Returns -1 when the map is null or lacks the key. The value must be a String holding an
     * integer, otherwise the cast or Integer.parseInt throws.
     */
    public static int parseIntParam(String pname, Map params) {
        int params2 = -1;
        if (params != null && params.containsKey(pname)) {
            params2 = Integer.parseInt((String) params.get(pname));
        }
        return params2;
    }

    @Override
    public void onSuccess(ResponseInfo info) {
        // The command name is taken from the request parameters; only the family ranking command
        // is handled.
        final String cmd = new RcParamParser(info.params).getCmd();
        if (!TextUtils.isEmpty(cmd)) {
            switch (cmd) {
                case "family._familyRankList":
                    handleFamilyRankResponse(info.body, false);
                    break;
            }
        }
    }

    @Override
    public void onError(ErrorInfo info) {
        final String cmd = new RcParamParser(info.params).getCmd();
        if (!TextUtils.isEmpty(cmd)) {
            switch (cmd) {
                case "family._familyRankList":
                    break;
            }
        }
    }

    /**
     * Builds FamilyInfo entries from the "list" array in the response data, where a missing array
     * means an empty ranking. Only a non-empty ranking is cached, for network answers only, and
     * pushed to the header, so an empty answer leaves the previous header data in place. The raw
     * string is cached so that start() can parse it the same way.
     */
    public void handleFamilyRankResponse(Object obj, boolean fromCache) {
        final Response rsp = Response.of(obj);
        if (rsp.isSuccess()) {
            final List<FamilyInfo> rankingList = new ArrayList<>();
            final JSONObject body = rsp.getData();
            if (body != null) {
                final JSONArray array = body.optJSONArray("list");
                final int length = (array == null) ? 0 : array.length();
                JSONObject tmp;
                for (int i = 0; i < length; i++) {
                    tmp = array.optJSONObject(i);
                    if (tmp != null) {
                        FamilyInfo familyInfo = new FamilyInfo();
                        familyInfo.fillFromJson(tmp);
                        rankingList.add(familyInfo);
                    }
                }
            }
            if (!rankingList.isEmpty()) {
                if (!fromCache) {
                    cacheManager.put("family_rank_week", rsp.getRawString());
                }
                final KRoomHeaderView headerView = fragment.headerView;
                if (headerView != null) {
                    headerView.setDataSource(rankingList);
                }
            }
        }
    }
}
