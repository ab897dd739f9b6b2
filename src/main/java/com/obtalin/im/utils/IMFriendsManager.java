/*
 * Keeps the signed-in user's friend groups, the friends in each group and the blacklist in memory,
 * and calls the registered listeners after each change. refresh requests the group list. A
 * successful reply replaces the groups and then loads members page by page, 100 per page, moving
 * from group to group until the last one sets loadState to 2. The blacklist is stored under key
 * -1, seeded from a per-user string cache, and updated by blacklist replies. All server replies
 * arrive through onSuccess and onFailure.
 */
package com.obtalin.im.utils;

import android.content.ContentValues;
import android.util.SparseArray;

import com.http.Response;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.http.volley.parser.FriendGroupUsersParser;
import com.obtalin.AppApplication;
import com.obtalin.Configure;
import com.obtalin.event.ClientEvent;
import com.obtalin.event.ShowEvent;
import com.obtalin.im.model.IMFriend;
import com.obtalin.im.model.IMFriendGroup;
import com.obtalin.im.model.RecordListInfo;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.StrCacheManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMFriendsManager implements OnDataCallBack {

    public interface Listener {

        void onDataChanged();
    }

    public static IMFriendsManager instance;
    /**
     * Values set here: 0 at start, 1 once refresh begins loading, 2 when the group list is empty
     * or the last group's members have loaded, 3 after a failed group or member request.
     */
    public int loadState = 0;
    /**
     * The user id that the last refresh loaded for. refresh compares it with the current id, so
     * switching users forces a reload even while loading is in progress.
     */
    public int currentUid;

    /**
     * IMFriendGroup items in the order the server returned them. That order decides which group's
     * members load next.
     */
    public final ArrayList friendGroups;
    /**
     * Maps a group id to the friends loaded for it. Key -1 holds the blacklist rather than a real
     * group.
     */
    public final SparseArray<List<IMFriend>> friendsByGroup;
    /**
     * Filled only from friend-group member replies. notifyListeners reports its size as the friend
     * count.
     */
    public final SparseArray<IMFriend> friendsById;
    /**
     * notifyListeners casts every item to Listener, so each entry must implement it.
     */
    public final ArrayList listeners;
    public final StrCacheManager cacheManager;
    public final SongDataMgr dataManager;

    public static IMFriendsManager getInstance() {
        if (instance == null) {
            instance = new IMFriendsManager();
        }
        return instance;
    }

    public IMFriendsManager() {
        friendGroups = new ArrayList();
        listeners = new ArrayList();
        friendsById = new SparseArray();
        friendsByGroup = new SparseArray();
        cacheManager = StrCacheManager
                .getInstance(AppApplication.getAvalibleContext());

        dataManager = SongDataMgr.getInstance();
        // Only replies to these method names are routed back to onSuccess and onFailure through
        // the DataResponseListener.
        DataFilter filter = new DataFilter();
        filter.add("friend.friendGroup");
        filter.add("friend.friendGroupUsers");
        filter.add("blacklist.UserBlackList");
        filter.add("blacklist.putUserIn");
        filter.add("blacklist.pushUserOut");
        filter.add("room.getUsersRoom");
        dataManager.registerListener(new DataResponseListener(this), filter);
        EventBus.getDefault().register(this);
        // Loads the cached blacklist straight away, so isInBlacklist can answer before any server
        // reply arrives.
        loadBlacklistCache(UserInfoManager.getInstance().myUid);
    }

    /**
     * Group -1 sends a blacklist request with no parser. Any other id requests one page of that
     * group's members, 100 per page, with nextGroup set to 1, which makes onSuccess move on to the
     * next group after the last page. The key and value pairs come back in onSuccess's params map,
     * where group, page and nextGroup are read.
     */
    public final void loadFriendGroupUsers(int group, int page) {
        if (group == -1) {
            dataManager.request(
                    null,
                    "blacklist.UserBlackList",
                    "cmd",
                    "blacklist.UserBlackList");

        } else {
            dataManager.request(
                    new FriendGroupUsersParser(),
                    "friend.friendGroupUsers",
                    "cmd",
                    "friend.friendGroupUsers",
                    "qty",
                    Integer.toString(100),
                    "page",
                    Integer.toString(page),
                    "group",
                    Integer.toString(group),
                    "nextGroup",
                    "1");
        }

    }

    /**
     * Reads the blacklist JSON saved under a per-user key (uid 42 reads MY_BLACKLIST_USER_KEY_42)
     * and parses it without writing it back. Ids of 0 or below, and empty cache entries, are
     * ignored.
     */
    public final void loadBlacklistCache(int myUid) {
        if (myUid > 0) {
            String key = new StringBuilder()
                    .append("MY_BLACKLIST_USER_KEY_")
                    .append(myUid).toString();
            String s = cacheManager.getString(key);
            if (s != null && s.length() > 0) {
                parseBlacklist(s, true);
            }
        }
    }

    /**
     * When cache is false the reply is stored under the current myUid. On success with a blacklist
     * array, the -1 list is cleared and refilled in place, so references to it stay valid, and
     * listeners are told. A failed reply or a missing array leaves the old list untouched.
     */
    public final void parseBlacklist(String s, boolean cache) {
        Response r = new Response(s);
        if (r.isSuccess()) {
            if (!cache) {
                String key = new StringBuilder()
                        .append("MY_BLACKLIST_USER_KEY_")
                        .append(UserInfoManager.getInstance().myUid).toString();
                cacheManager.putString(key, s);
            }
            JSONObject data = r.getData();
            if (data != null) {
                JSONArray jarr = data.optJSONArray("blacklist");
                if (jarr != null) {
                    List list = IMFriend.parseList(jarr, -1);
                    List blacklist = (List) friendsByGroup.get(-1);
                    if (blacklist == null) {
                        blacklist = new ArrayList();
                        friendsByGroup.put(-1, blacklist);
                    } else {
                        blacklist.clear();
                    }
                    blacklist.addAll(list);
                    notifyListeners();
                }
            }
        }
    }

    public final void notifyListeners() {
        // The reported friend count is friendsById's size, so blacklist entries are not counted.
        Configure.getInstance().setFriendsNum(friendsById.size());
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            ((Listener) listeners.get(i)).onDataChanged();
        }
    }

    /**
     * Removes the uid from the id map, then from the first non-blacklist group list that holds it,
     * and stops there. Listeners are told only if a group entry was removed. A uid missing from
     * friendsById is left alone, even if a group list still holds it.
     */
    public final void removeFriend(int uid) {
        if (uid > 0) {
            boolean deleted = false;
            int index = friendsById.indexOfKey(uid);
            if (index >= 0) {
                friendsById.removeAt(index);
                for (Iterator i = friendGroups.iterator(); i.hasNext(); ) {
                    IMFriendGroup igf = (IMFriendGroup) i.next();
                    if (igf.groupId != -1) {
                        List friendsInGroup = friendsByGroup.get(igf.groupId);
                        if (friendsInGroup != null && friendsInGroup.size() > 0) {
                            int n = friendsInGroup.size();
                            for (int i1 = 0; i1 < n; i1++) {
                                // Breaking right after the removal stops the loop from reading
                                // past the shortened list, whose size n was taken beforehand.
                                if (((IMFriend) friendsInGroup.get(i1)).uid == uid) {
                                    friendsInGroup.remove(i1);
                                    deleted = true;
                                    break;
                                }
                            }
                        }
                        if (deleted) {
                            break;
                        }
                    }
                }
                if (deleted) {
                    notifyListeners();
                }
            }
        }
    }

    public final IMFriend getFriend(int uid) {
        if (uid > 0) {
            return friendsById.get(uid, null);
        } else {
            return null;
        }
    }

    /**
     * A linear scan of the -1 list by uid. It returns false when no blacklist has been loaded yet.
     */
    public final boolean isInBlacklist(int uid) {
        List blacklist = friendsByGroup.get(-1);
        if (blacklist != null && blacklist.size() > 0) {
            for (int i = 0; i < blacklist.size(); i++) {
                if (((IMFriend) blacklist.get(i)).uid == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A repeat call for the same user while loading is ignored. Otherwise the new user's cached
     * blacklist is loaded, the state is set to 1 and listeners are told before the group list
     * request goes out with updateFriendsInGroup set to 1.
     */
    public final void refresh() {
        if (loadState == 1 && currentUid == UserInfoManager.getInstance().myUid) {
            return;
        }
        currentUid = UserInfoManager.getInstance().myUid;
        loadBlacklistCache(currentUid);
        loadState = 1;
        notifyListeners();

        dataManager.request(
                null,
                "friend.friendGroup",
                "cmd",
                "friend.friendGroup",
                "updateFriendsInGroup", "1");
    }

    @Override
    public final void onFailure(String method, ResponseError error, HashMap params) {
        // Blacklist failures change nothing here. Only group-list and member-page failures set
        // loadState to 3.
        if ("friend.friendGroup".equals(method)) {
            loadState = 3;
            notifyListeners();

        } else if ("friend.friendGroupUsers".equals(method)) {
            loadState = 3;
            notifyListeners();
        }
    }

    @Override
    public final void onSuccess(String method, Object result, HashMap params) {
        if ("friend.friendGroup".equals(method)) {
            Response r = Response.of(result);
            if (r.isSuccess()) {
                // Only a request sent with updateFriendsInGroup set to 1, as refresh sends it,
                // goes on to load members.
                boolean updateFriendsInGroup = "1"
                        .equals(params.get("updateFriendsInGroup"));
                JSONArray jarr = r.getArray("list");
                ArrayList newFriendGroups = new ArrayList();
                if (jarr != null) {
                    int i = 0;
                    for (int k = jarr.length(); i < k; i++) {
                        IMFriendGroup igf = IMFriendGroup.parse(jarr
                                .optJSONObject(i));
                        if (igf != null) {
                            newFriendGroups.add(igf);
                        }
                    }
                }
                // A non-empty reply replaces the groups and clears the id map. Each group's member
                // list is kept until page 0 of that group reloads. An empty or unparseable list
                // ends loading with state 2 and leaves the existing data untouched.
                if (newFriendGroups.isEmpty() != true) {
                    friendsById.clear();
                    friendGroups.clear();
                    friendGroups.addAll(newFriendGroups);
                    notifyListeners();
                    if (updateFriendsInGroup) {
                        // Member loading always starts at page 0 of the first group in reply
                        // order.
                        loadFriendGroupUsers(((IMFriendGroup) friendGroups
                                .get(0)).groupId, 0);
                    }
                } else {
                    loadState = 2;
                    notifyListeners();
                }
            } else {
                loadState = 3;
                notifyListeners();
            }
        } else if ("friend.friendGroupUsers".equals(method)) {
            // These values come back as strings from the request params. A group or page that
            // fails to parse falls back to 0.
            boolean nextGroup = "1".equals(params.get("nextGroup"));
            String groupValue = (String) params.get("group");
            int group;
            try {
                group = Integer.parseInt(groupValue);
            } catch (Exception e) {
                group = 0;
            }
            String pageValue = (String) params.get("page");
            int page;
            try {
                page = Integer.parseInt(pageValue);
            } catch (Exception e) {
                page = 0;
            }

            // The result is cast to a List of IMFriend, as built by the FriendGroupUsersParser
            // that loadFriendGroupUsers passes with the request.
            List list = (List) result;

            List friendsInGroup = friendsByGroup.get(group);
            if (friendsInGroup == null) {
                friendsInGroup = new ArrayList();
                friendsByGroup.put(group, friendsInGroup);
            }
            // Page 0 starts the group over; later pages append to it.
            if (page == 0) {
                friendsInGroup.clear();
            }

            int count = list.size();
            if (count > 0) {
                Iterator i = list.iterator();
                while (i.hasNext()) {
                    IMFriend imf = (IMFriend) i.next();
                    friendsById.put(imf.uid, imf);
                }
                friendsInGroup.addAll(list);
                notifyListeners();
            }

            // A page shorter than the 100 requested counts as the group's last page, and a full
            // page requests page + 1. For example, 250 friends arrive as pages of 100, 100 and 50,
            // and the 50 moves on to the next group. A group of exactly 100 ends on an empty page.
            if (count < 100) {
                if (nextGroup) {
                    int currentIndex = -1;
                    int groupIndex = 0;
                    // Finds the loaded group's position in friendGroups. If the group is no longer
                    // there, because the group list was replaced in the meantime, the chain stops
                    // and loadState is left unchanged.
                    for (int i = friendGroups.size(); groupIndex < i; ++groupIndex) {
                        if (((IMFriendGroup) friendGroups.get(groupIndex)).groupId != group) {
                            continue;
                        }
                        currentIndex = groupIndex;
                        break;
                    }
                    if (currentIndex != -1) {
                        groupIndex = currentIndex + 1;
                        if (groupIndex < friendGroups.size()) {
                            loadFriendGroupUsers(
                                    ((IMFriendGroup) friendGroups.get(groupIndex)).groupId,
                                    0);
                        } else {

                            // Past the last group, loading is complete.
                            loadState = 2;

                            Configure.getInstance().setFriendsNum(
                                    friendsById.size());
                            notifyListeners();
                        }
                    }
                }

            } else {
                loadFriendGroupUsers(group, page + 1);
            }

        } else if ("blacklist.UserBlackList".equals(method)) {
            parseBlacklist(result.toString(), false);

        } else if (method.equals("blacklist.pushUserOut")
                || method.equals("blacklist.putUserIn")) {
            // Replies to both putting a user in and pushing a user out carry the target uid in
            // objUser and the new state in inBlackList. A uid of 0 or a missing uid is ignored.
            Response r = Response.of(result);
            if (r.isSuccess()) {
                JSONObject obj = r.getData();
                int uid = obj.optInt("objUser", 0);
                if (uid > 0) {
                    boolean black = obj.optBoolean(
                            "inBlackList",
                            false);
                    int index = -1;
                    List blacklist = friendsByGroup.get(-1);
                    if (blacklist == null) {
                        blacklist = new ArrayList();
                        friendsByGroup.put(-1, blacklist);
                    }
                    for (int i = 0; i < blacklist.size(); i++) {
                        if (((IMFriend) blacklist
                                .get(i)).uid == uid) {
                            index = i;
                            break;
                        }
                    }

                    // 从好友列表中删除
                    if (black) {
                        // Blacklisting a user also removes them from the friend lists before the
                        // blacklist entry is added.
                        removeFriend(uid);
                    }

                    // An entry is added only if the uid is not listed yet, and removed only if it
                    // is listed, so repeated replies never produce a duplicate entry.
                    if (black && index == -1) {
                        IMFriend fr = new IMFriend();
                        // Profile fields come from UserInfoManager when it has the user. Otherwise
                        // the uid string is used as the nickname.
                        UserInfo userInfo = UserInfoManager.getInstance()
                                .getUserInfoOrRefresh(
                                        uid,
                                        0,
                                        false,
                                        true);

                        if (userInfo != null) {
                            fr.headUrl = userInfo.head;
                            fr.sign = userInfo.sign;
                            fr.nickname = userInfo.nickname;
                        } else {
                            fr.nickname = String.valueOf(uid);
                        }

                        fr.uid = uid;
                        fr.groupId = -1;
                        blacklist.add(fr);
                        notifyListeners();

                    } else if (!black && index != -1) {
                        blacklist.remove(index);
                        notifyListeners();
                    }
                }
            }

        } else if (method.equals("room.getUsersRoom")) {
            // Each entry with a positive uid records room roomId at the current time, both on the
            // matching friend and on ChatMsgHelper's record for that uid.
            if (result != null) {
                Response r = Response.of(result);
                if (r.isSuccess()) {
                    boolean is = false;
                    boolean ihs = false;
                    JSONArray array = r.getArray("data");
                    if (array != null) {
                        ChatMsgHelper helper = ChatMsgHelper.instance;
                        long time = System.currentTimeMillis();
                        for (int i = 0, size = array.length(); i < size; i++) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                int uid = obj.optInt("uid");
                                int roomId = obj.optInt("room");
                                if (uid > 0) {
                                    // 本地好友列表更新
                                    IMFriend fri = getFriend(uid);
                                    if (fri != null) {
                                        fri.update(1, roomId, roomId,
                                                time, false);
                                        is = true;
                                    }
                                    // 通知更新
                                    RecordListInfo rii = helper.recordInfos.get(uid);
                                    if (rii != null) {
                                        rii.update(1, roomId, roomId, time,
                                                false);
                                        ihs = true;
                                    }
                                }
                            }
                        }
                    }
                    // Listeners are told only if some friend changed, and a ShowEvent of type 2019
                    // is posted only if some chat record changed.
                    if (is) {
                        notifyListeners();
                    }
                    if (ihs) {
                        EventBus.getDefault().post(new ShowEvent(2019, null));
                    }
                }
            }
        }
    }

    /**
     * A ClientEvent of type 1040 whose ContentValues has isCancel set to true removes that uid
     * from the friend lists.
     */
    public void onEventMainThread(ClientEvent event) {
        if (event.type == 1040) {
            Object value = event.data;
            if (value != null && value instanceof ContentValues) {
                ContentValues data = (ContentValues) value;
                if (data.getAsBoolean("isCancel")) {
                    removeFriend(data.getAsInteger("uid"));
                }
            }
        }
    }
}
