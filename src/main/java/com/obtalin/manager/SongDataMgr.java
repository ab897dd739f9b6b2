/*
 * Sends song, room, gift and social requests and routes replies along two paths. request and its
 * wrappers post signed forms with OkHttp, and dispatch hands each result to every DataListener
 * whose filter lists the command key. Task methods queue HttpJsonTask or PageHttpJsonTask jobs
 * whose replies reach onThreadResponse or per-task handlers; these check the code with
 * checkResponse, then post Runnables to the OnLoadDataListener registered for the request code or
 * post EventBus events. Both paths deliver through one shared Handler, and daily data is fetched
 * one date at a time with a single reusable task and a queue of dates.
 */
package com.obtalin.manager;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.http.volley.parser.SimpleListParser;
import com.http.volley.parser.SimpleObjParseParser;
import com.http.volley.parser.SimpleUserListParser;
import com.obtalin.event.ClientEvent;
import com.obtalin.event.EventData;
import com.obtalin.event.ShowEvent;
import com.obtalin.model.BankList;
import com.obtalin.model.BannerInfo;
import com.obtalin.model.DailyDataInfo;
import com.obtalin.model.PageParseInfo;
import com.obtalin.model.RcFriendInfo;
import com.obtalin.model.SearchResultInfo;
import com.obtalin.model.SongInfo;
import com.obtalin.model.SongSummary;
import com.obtalin.model.WorkInfo;
import com.obtalin.task.PageHttpJsonTask;
import com.obtalin.template.IJsonToObject;
import com.obtalin.url.URLConst;
import com.obtalin.url.URLParam;
import com.obtalin.util.AesEncryUtils;
import com.obtalin.util.StringJoins;
import com.task.HttpJsonTask;
import com.task.Task;
import com.task.TaskManager;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongDataMgr implements HttpJsonTask.HttpThreadResponseHandler, PageHttpJsonTask.PageHttpThreadResponseHandler {

    public static SongDataMgr instance = null;
    /**
     * One OnLoadDataListener per request code, looked up by onThreadResponse; registering a second
     * listener for the same code replaces the first.
     */
    public final SparseArray<OnLoadDataListener> listeners = new SparseArray<OnLoadDataListener>();

    public SongDataMgr() {
    }

    /**
     * Creates the shared manager on first call under the class lock, so racing first callers get
     * the same object.
     */
    public static SongDataMgr getInstance() {
        synchronized (SongDataMgr.class) {
            if (instance == null) {
                instance = new SongDataMgr();
            }
        }
        return instance;
    }

    //按命令分发的请求：回调 url 为请求参数串，可由 parseKeyValues 解析
    public interface DataListener {
        void onSuccess(Object data, String url);

        void onError(String url, ResponseError error);
    }

    public interface ResponseParser {
        Object parse(JSONObject response) throws Exception;
    }

    public static int requestCount;
    public static int lastRequestId;

    /**
     * Shared OkHttp client used by request; its callbacks run on OkHttp's worker threads, which is
     * why results go through dispatch.
     */
    public final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Command listeners in registration order, each with the filter that selects which command
     * keys it hears; putting an existing listener again swaps its filter without moving it.
     */
    public final LinkedHashMap<DataListener, DataFilter> dataListeners = new LinkedHashMap<DataListener, DataFilter>();

    public final void registerListener(DataListener listener, DataFilter filter) {
        dataListeners.put(listener, filter);
    }

    public final void unregisterListener(DataListener listener) {
        dataListeners.remove(listener);
    }

    /**
     * addListener and removeListener here are aliases for the register and unregister pair; the
     * overloads taking a request code work on the separate listeners array instead.
     */
    public final void addListener(DataListener listener, DataFilter filter) {
        registerListener(listener, filter);
    }

    public final void removeListener(DataListener listener) {
        unregisterListener(listener);
    }

    /**
     * Splits the part after the first '?' (or the whole string when there is none) into a map,
     * e.g. "cmd=room._getRoom&room=12" gives cmd to room._getRoom and room to 12. Pairs with no
     * '=' or an empty key are dropped, a later duplicate key overwrites an earlier one, values are
     * not decoded, and null input returns null.
     */
    public static HashMap<String, String> parseKeyValues(String url) {
        if (url == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        String query = url.substring(url.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /**
     * keyValues are pairs: "cmd", cmd, key, value... The reply (or what parser makes of it) goes
     * on the main thread to every listener whose filter holds key; a reply whose code is not 0
     * (nor 207002) goes to onError instead, with the reply body as content.
     */
    public final void request(final ResponseParser parser, final String key, String... keyValues) {
        // URLParam gets the pairs for the signed body while url collects the same pairs unencoded
        // as the tag handed back to listeners, e.g. "cmd","melody._hotSearch","qty","10" gives the
        // tag cmd=melody._hotSearch&qty=10.
        URLParam param = new URLParam();
        StringBuilder url = new StringBuilder();
        // Walks the arguments two at a time; an odd trailing argument has no partner and is
        // ignored.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            param.putString(keyValues[i], keyValues[i + 1]);
            if (url.length() > 0) {
                url.append('&');
            }
            url.append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        final String tag = url.toString();
        String query = param.buildEncodedQuery(true);
        // The form carries the encoded query as param and, as mask, AesEncryUtils.sha1Hex over the
        // query with a fixed suffix appended, so any change to how the query is built changes the
        // mask too.
        FormBody body = new FormBody.Builder()
                .add("param", query)
                .add("mask", AesEncryUtils.sha1Hex(query.concat("YOUR_MASK_SALT")))
                .build();
        Request req = new Request.Builder().url(URLConst.api()).post(body).build();
        // enqueue returns at once; both callbacks below end in dispatch, which moves the outcome
        // onto the Handler's thread.
        httpClient.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure: code -1 and the exception text as message, with no content.
                dispatch(key, tag, null, -1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx HTTP status passes the status code and reason phrase to onError.
                    if (!response.isSuccessful()) {
                        dispatch(key, tag, null, response.code(), response.message());
                        return;
                    }
                    String body = response.body().string();
                    JSONObject json = new JSONObject(body);
                    // A reply with no code field counts as 0, i.e. success.
                    int code = json.optInt("code", 0);
                    // 207002 (already done) counts as success, as in the task replies below
                    if (code != 0 && code != 207002) {
                        // 服务器错误码：回复原文作为 content 交给 onError
                        dispatch(key, tag, body, code, json.optString("message"));
                        return;
                    }
                    // Without a parser the whole reply object is delivered; an exception thrown by
                    // the parser lands in the catch below and is reported as code -1.
                    dispatch(key, tag, parser == null ? json : parser.parse(json), 0, null);
                } catch (Exception e) {
                    dispatch(key, tag, null, -1, e.toString());
                } finally {
                    // Closes the response on every path, including the early returns above.
                    response.close();
                }
            }
        });
    }

    /**
     * Posts to the Handler so listeners run on its thread. message == null is the only sign of
     * success, so every error caller must pass a non-null message. Example: key tool.sendGift
     * reaches only listeners whose filter's cmds contain it; listeners with a null filter hear
     * nothing.
     */
    public final void dispatch(final String key, final String url, final Object data, final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Iterates a snapshot so a listener may register or unregister from inside its
                // callback without breaking the loop.
                ArrayList<Map.Entry<DataListener, DataFilter>> entries = new ArrayList<Map.Entry<DataListener, DataFilter>>(dataListeners.entrySet());
                for (Map.Entry<DataListener, DataFilter> entry : entries) {
                    if (entry.getValue() == null || !entry.getValue().cmds.contains(key)) {
                        continue;
                    }
                    if (message == null) {
                        entry.getKey().onSuccess(data, url);
                    } else {
                        ResponseError error = new ResponseError();
                        error.code = code;
                        error.message = message;
                        // Only the server-code error path passes a String here; the other error
                        // paths pass null, so the cast holds.
                        error.content = (String) data;
                        entry.getKey().onError(url, error);
                    }
                }
            }
        });
    }

    /**
     * sendRequest, sendCmd and sendCommand are identical pass-throughs to request.
     */
    public final void sendRequest(ResponseParser parser, String key, String... keyValues) {
        request(parser, key, keyValues);
    }

    public final void sendCmd(ResponseParser parser, String key, String... keyValues) {
        request(parser, key, keyValues);
    }

    public final void sendCommand(ResponseParser parser, String key, String... keyValues) {
        request(parser, key, keyValues);
    }

    /**
     * The wrappers below use the command name both as cmd and as the dispatch key, so a listener's
     * filter must list that name; numbers are sent as decimal strings.
     */
    public final void getHotSearchList(int qty) {
        request(null, "melody._hotSearch", "cmd", "melody._hotSearch", "qty", String.valueOf(qty));
    }

    public final void getRoom(int roomId) {
        request(null, "room._getRoom", "cmd", "room._getRoom", "room", String.valueOf(roomId));
    }

    public final void setRoomFocus(int roomId, boolean focus) {
        // focus is sent as 1 or 0.
        request(null, "room.focus", "cmd", "room.focus", "room", String.valueOf(roomId), "focus", focus ? "1" : "0");
    }

    public final void getSongGainData(int page, int qty, long songId) {
        request(null, "tool._getSongGainData", "cmd", "tool._getSongGainData", "song", String.valueOf(songId),
                "page", String.valueOf(page), "qty", String.valueOf(qty));
    }

    public final void listComment(int page, long songId) {
        request(null, "comment.listComment", "cmd", "comment.listComment", "song", String.valueOf(songId), "page", String.valueOf(page));
    }

    public final void getUserSongList(String keyword, int uid, int page, int offset, int type) {
        // Type 2 delivers the raw reply object; any other type delivers the WorkInfo list that
        // SimpleListParser builds from songList.
        request(type == 2 ? null : new SimpleListParser<WorkInfo>(WorkInfo.class, "songList"), "song._getUserSongList", "cmd", "song._getUserSongList", "string", keyword, "uid", String.valueOf(uid),
                "page", String.valueOf(page), "offset", String.valueOf(offset), "type", String.valueOf(type));
    }

    public final void getEventRank(int issue, int melodyId) {
        request(new SimpleObjParseParser(BankList.class), "melody._getEventRank", "cmd", "melody._getEventRank",
                "issue", String.valueOf(issue), "melody", String.valueOf(melodyId));
    }

    public final void packetOpenRecord(long packetId, int page, int qty) {
        request(null, "redpacket.packetOpenRecord", "cmd", "redpacket.packetOpenRecord", "packetId", String.valueOf(packetId),
                "page", String.valueOf(page), "qty", String.valueOf(qty));
    }

    public final void openRedPacketRecord(long packetId, int page) {
        // Uses a fixed page size of 20 records.
        packetOpenRecord(packetId, page, 20);
    }

    public final void requestWallet(int type, int page, int qty, ResponseParser parser) {
        request(parser, "coin.myWallet", "cmd", "coin.myWallet", "type", String.valueOf(type), "page", String.valueOf(page), "qty", String.valueOf(qty));
    }

    public final void requestHappyAgentEstimateSingerPrice(ResponseParser parser, int singer, int fromPos) {
        request(parser, "happyagent.estimateSingerPrice", "cmd", "happyagent.estimateSingerPrice", "singer", String.valueOf(singer),
                "fromPos", String.valueOf(fromPos));
    }

    public final void getUsersInfo(Set<Integer> uids) {
        // An empty set sends nothing, so no listener callback follows; otherwise ids are joined
        // with commas in iteration order, e.g. {5, 9} gives 5,9.
        if (uids.isEmpty()) {
            return;
        }
        request(new SimpleUserListParser(), "user._getUsersInfo", "cmd", "user._getUsersInfo", "uids", TextUtils.join(",", uids));
    }

    public final void sendGift(int type, int giftId, int qty, long receiver, int songId, int[] receivers) {
        // Builds a comma list of receivers, e.g. {3, 7} gives 3,7; null or empty gives an empty
        // string, which is still sent.
        StringBuilder uids = new StringBuilder();
        if (receivers != null) {
            for (int uid : receivers) {
                uids.append(uids.length() > 0 ? "," : "").append(uid);
            }
        }
        request(null, "tool.sendGift", "cmd", "tool.sendGift", "type", String.valueOf(type), "gift", String.valueOf(giftId),
                "qty", String.valueOf(qty), "receiver", String.valueOf(receiver), "song", String.valueOf(songId), "receivers", uids.toString());
    }

    public interface OnErrorListener {
        void onError(String message);
    }

    /**
     * onDataLoaded gets the request code and a list that may be null; onError is inherited from
     * OnErrorListener.
     */
    public interface OnLoadDataListener extends OnErrorListener {
        void onDataLoaded(int reqCode, List resultList);
    }

    /**
     * Queues request 4024 and, on the task's response thread, posts ClientEvent 1039 with uid,
     * code and focus. code stays -2 when there is no reply or no code field; focus is the server's
     * isFan only when the reply passes checkResponse and has data, otherwise false. Passing a null
     * listener to checkResponse means no error Runnable is posted.
     */
    public final void addFocus(final int uid) {
        URLParam param;
        param = new URLParam();
        param.putString("cmd", "user.addFocus");
        param.putInt("focusUid", uid);

        final HttpJsonTask task = new HttpJsonTask(4024, param.build(true));
        task.setHandler(new HttpJsonTask.HttpThreadResponseHandler() {
            @Override
            public final void onThreadResponse(int reqCode, int responseCode, JSONObject response) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("uid", uid);
                contentValues.put("code", -2);
                if (response != null) {
                    if (response.has("code")) {
                        contentValues.put("code", response.optInt("code"));
                    }
                }
                if (!checkResponse(response, null)) {
                    contentValues.put("focus", false);
                } else {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        contentValues.put("focus", data.optBoolean("isFan", false));
                        // uid is replaced by the server's uid, or 0 if data lacks it.
                        contentValues.put("uid", data.optInt("uid"));
                    } else {
                        contentValues.put("focus", false);
                    }
                }
                EventBus.getDefault().post(new ClientEvent(1039, contentValues));
            }
        });
        TaskManager.getInstance().addTask(task);
    }

    /**
     * Same shape as addFocus with request 4025 and ClientEvent 1040, but isCancel is the inverse
     * of isFan and no code is reported.
     */
    public final void cancelFocus(final int uid) {
        URLParam param;
        param = new URLParam();
        param.putString("cmd", "user.cancelFocus");
        param.putInt("focusUid", uid);
        LogUtils.logDebug("SongDataMgr", StringJoins.prefixed(uid, "cancel focus:"));
        final HttpJsonTask task = new HttpJsonTask(4025, param.build(true));
        task.setHandler(new HttpJsonTask.HttpThreadResponseHandler() {
            @Override
            public final void onThreadResponse(int reqCode, int responseCode, JSONObject response) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("uid", uid);
                if (!checkResponse(response, null)) {
                    contentValues.put("isCancel", false);
                } else {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        contentValues.put("isCancel", !data.optBoolean("isFan", false));
                        // On success uid becomes the string form from data (empty if absent),
                        // whereas every other outcome keeps the int argument.
                        contentValues.put("uid", data.optString("uid"));
                    } else {
                        contentValues.put("isCancel", false);
                    }
                }
                EventBus.getDefault().post(new ClientEvent(1040, contentValues));
            }
        });
        TaskManager.getInstance().addTask(task);
    }

    public final void shareDynamic(long songId, String comment) {
        URLParam param = new URLParam("user.shareDynamic");
        param.putString("song", String.valueOf(songId));
        param.putString("comment", comment);
        param.putString("shareToRC", String.valueOf(0));

        // The reply goes to onThreadResponse case 4051, which posts a null-list result to the
        // listener registered for 4051.
        HttpJsonTask task = new HttpJsonTask(4051, param.build(true));
        task.setHandler(this);
        TaskManager.getInstance().addTask(task);
    }

    public final void judgeSongEvent(int issue, int star, long songId) {
        URLParam param = new URLParam();
        param.putString("cmd", "event.judge");
        param.putInt("issue", issue);
        param.putLong(songId, "songId");
        param.putInt("star", star);
        HttpJsonTask task = new HttpJsonTask(4069, param.build(true));
        task.setHandler(this);
        // Cancelling first leaves only the latest judgement queued; its reply is handled in case
        // 4069.
        TaskManager.getInstance().cancelTask(4069);
        TaskManager.getInstance().addTask(task);
    }

    public final void loadEvaluateSongList(int page) {
        URLParam param = new URLParam();
        param.putString("cmd", "event.getSongList");
        // The page number is sent as issue.
        param.putInt("issue", page);
        PageHttpJsonTask task = new PageHttpJsonTask(4068, param.build(true), 0);
        task.songDataMgr = this;
        // Any earlier 4068 task is cancelled before the new one is added, so only the latest page
        // request stays queued.
        TaskManager.getInstance().cancelTask(4068);
        TaskManager.getInstance().addTask(task);
    }

    /**
     * Binds the listener to a request code; onThreadResponse looks it up on every reply with that
     * code, and it stays until removeListener.
     */
    public final void addListener(OnLoadDataListener listener, int reqCode) {
        this.listeners.put(reqCode, listener);
    }

    public final void removeListener(int reqCode) {
        listeners.remove(reqCode);
    }

    /**
     * Created with the Looper of the thread that constructs the manager; every Runnable, notifier
     * and dispatch here is posted to it, and loadDailyData uses it for the delayed next request.
     */
    public final Handler handler = new Handler();
    
    /**
     * Runs on the task's response thread for each reply whose task uses this manager as handler;
     * listener may be null. checkResponse already posts an error Runnable to a non-null listener
     * on failure, so most branches need not report failure to the listener themselves.
     */
    @Override
    public final void onThreadResponse(final int reqCode, final int nParam, final JSONObject response) {
        OnLoadDataListener listener;
        listener = listeners.get(reqCode);

        switch (reqCode) {
        case 4003:
        case 4063: {
            if (checkResponse(response, listener)) {
                JSONArray data = response.optJSONArray("data");
                // A missing or empty data array gives the listener a null list rather than an
                // empty one.
                if (data == null || data.length() == 0) {
                    handler.post(new EmptyListRunnable(listener, reqCode));
                } else {
                    ArrayList<BannerInfo> list = new ArrayList<BannerInfo>();
                    int size = data.length();
                    JSONObject jsonObject;
                    for (int i=0; i < size; ++i) {
                        jsonObject = data.optJSONObject(i);
                        // Entries that are not objects are skipped, so the list can be shorter
                        // than data.
                        if (jsonObject != null) {
                            list.add(new BannerInfo(jsonObject));
                        }
                    }
                    handler.post(new ListResultRunnable(listener, list, reqCode));
                }
            } else {
                // Failure is only logged here; a listener already heard of it through
                // checkResponse.
                LogUtils.logDebug("SongDataMgr", "GET_HOME_BANNER failed:" + (response == null ? "null" : response.toString()));
            }
        }
            break;
        case 4069: {
            // The reply becomes EventData 1054: flag true plus score (when data exists) on
            // success, flag false plus the server code on failure; no code is added when there was
            // no reply.
            ContentValues contentValues = new ContentValues();
            if (checkResponse(response, listener)) {
                contentValues.put("flag", true);
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    contentValues.put("score", data.optInt("score"));
                }
            } else {
                contentValues.put("flag", false);
                if (response != null) {
                    contentValues.put("code", response.optInt("code"));
                }
            }
            EventBus.getDefault().post(new EventData(1054, contentValues));
        }
            break;
        case 4040:
            LogUtils.logDebug("SongDataMgr", "ADD_SING_COUNT:" + (response != null ? response.toString() : " object => null"));
            break;
        case 4015:
        case 4016:
            if (checkResponse(response, listener)) {
                // Lists are parsed only on success; 4016 also updates searchResult.
                parseSongList(response, listener, new ArrayList<SongInfo>(), reqCode);
            }
            break;
        case 4051: {
            if (checkResponse(response, listener)) {
                // Success carries no payload, so the listener gets a null list.
                handler.post(new NullResultRunnable(listener, reqCode));
            }
        }
            break;
        case 4065: {
            if (checkResponse(response, listener)) {
                PageParseInfo parseInfo;
                // Parses the list array inside data into RcFriendInfo objects and posts them
                // through parsePage.
                parseInfo = new PageParseInfo(response.optJSONObject("data"), reqCode, 0, RcFriendInfo.class, "list");
                parsePage(parseInfo, listener);
            }
        }
            break;
        case 4056: {
            if (checkResponse(response, listener)) {
                SongInfo songInfo = new SongInfo(response.optJSONObject("data"));
                // With a listener the song comes back as a one-element list; without one it goes
                // out as ClientEvent 1048.
                if (listener != null) {
                    ArrayList<SongInfo> list = new ArrayList<SongInfo>();
                    list.add(songInfo);
                    handler.post(new ListDataRunnable(listener, list, reqCode));
                } else {
                    EventBus.getDefault().post(new ClientEvent(1048, songInfo));
                }
            } else {
                if (listener != null) {
                    // The listener then gets onError(null) after whatever checkResponse posted;
                    // without a listener, event 1048 carries the raw reply, possibly null, instead
                    // of a SongInfo.
                    handler.post(new ErrorRunnable(listener));
                } else {
                    EventBus.getDefault().post(new ClientEvent(1048, response));
                }
            }
        }
            break;
        case 4057: {
            if (checkResponse(response, listener)) {
                SongSummary songSummary = new SongSummary(response.optJSONObject("data"));
                // ClientEvent 1049 carries a SongSummary on success, the server code on a failed
                // reply, or null when there was no reply.
                EventBus.getDefault().post(new ClientEvent(1049, songSummary));
            } else {
                if (response != null) {
                    EventBus.getDefault().post(new ClientEvent(1049, response.optInt("code")));
                } else {
                    EventBus.getDefault().post(new ClientEvent(1049, null));
                }
            }
        }
            break;
        case 4070: {
            if (checkResponse(response, listener)) {
                // 4070 and 4058 reduce the reply to 0 or -1 on events 1056 and 1050.
                EventBus.getDefault().post(new ClientEvent(1056, 0));
            } else {
                EventBus.getDefault().post(new ClientEvent(1056, -1));
            }
        }
            break;
        case 4058: {
            if (checkResponse(response, listener)) {
                EventBus.getDefault().post(new ClientEvent(1050, 0));
            } else {
                EventBus.getDefault().post(new ClientEvent(1050, -1));
            }
        }
            break;
        case 4074: {
            ContentValues contentValues = new ContentValues();
            // 4074, 4075 and 4076 share ClientEvent 1057, told apart by action 0, 1 and -1.
            contentValues.put("action", 0);
            if (checkResponse(response, listener)) {
                JSONObject jsonObject = response.optJSONObject("data");
                // result is 1 or 0 from data.status.
                contentValues.put("result", jsonObject.optBoolean("status") ? 1 : 0);
            } else {
                contentValues.put("result", -1);
            }
            EventBus.getDefault().post(new ClientEvent(1057, contentValues));
        }
            break;
        case 4075: {
            ContentValues contentValues = new ContentValues();
            contentValues.put("action", 1);
            if (checkResponse(response, listener)) {
                contentValues.put("result", 0);
            } else {
                // Code 207002 also counts as success here, since checkResponse accepts only 0.
                if (response != null && response.optInt("code") == 207002) {
                    contentValues.put("result", 0);
                } else {
                    contentValues.put("result", -1);
                }
            }
            EventBus.getDefault().post(new ClientEvent(1057, contentValues));
        }
            break;
        case 4076: {
            ContentValues contentValues = new ContentValues();
            contentValues.put("action", -1);
            if (checkResponse(response, listener)) {
                contentValues.put("result", 0);
            } else {
                if (response != null && response.optInt("code") == 207002) {
                    contentValues.put("result", 0);
                } else {
                    contentValues.put("result", -1);
                }
            }
            EventBus.getDefault().post(new ClientEvent(1057, contentValues));
        }
            break;
        case 4077: {
            // The reply is forwarded as is, with no check, even when null.
            EventBus.getDefault().post(new ClientEvent(1058, response));
        }
            break;
        case 4078: {
            LogUtils.logPrint("SongDataMgr", "EDIT_SONG_DESC:" + response);
            if (checkResponse(response, listener)) {
                // Event 1059 carries whether the edit succeeded.
                EventBus.getDefault().post(new ClientEvent(1059, true));
            } else {
                EventBus.getDefault().post(new ClientEvent(1059, false));
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * Dates waiting for the daily task; loadDailyData inserts at the front and the response
     * handler takes from the front, so the most recently requested date is fetched next.
     */
    public final @SuppressLint({ "UseSparseArrays", "SimpleDateFormat" })
    ArrayList dateQueue = new ArrayList();

    /**
     * Holds the last search list from request 4016 together with the time it was stored.
     */
    public final SearchResultInfo searchResult = new SearchResultInfo();

    public HttpJsonTask searchTask;

    public HttpJsonTask hotRecommendTask;

    /**
     * Produces eight-digit year, month, day strings.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Fetches daily data for one date at a time with a single reusable task. The first call
     * creates the task and its handler; later calls reuse it, so the handler reads the current
     * date from the task's tag, which must be set before each add. On success the reply is written
     * to the daily cache under the date's name and ShowEvent 2007 carries the parsed songs; on
     * failure it carries a null list. Then the next queued date, if any, is requested 100 ms
     * later.
     */
    public final void loadDailyData(String date, final String query) {
        if (hotRecommendTask == null) {
            hotRecommendTask = new HttpJsonTask(4017, query);
            hotRecommendTask.tag = date;
            hotRecommendTask.setHandler(new HttpJsonTask.HttpThreadResponseHandler() {
                @Override
                public final void onThreadResponse(int nParamE, int nParam, JSONObject response) {
                    final ArrayList queue = dateQueue;
                    // Read from the task, not the outer argument, since the handler outlives the
                    // first call.
                    final String date = hotRecommendTask.tag;
                    if (checkResponse(response, null)) {
                        ArrayList<SongInfo> resultList = new ArrayList<SongInfo>();
                        // Uses request code 4017 and no listener, so searchResult is untouched and
                        // nothing is posted to a listener.
                        parseSongList(response, null, resultList, nParamE);

                        CacheManager cacheManager = CacheManager.instance;
                        File file = new File(cacheManager.getDailyDir(), date);
                        CacheManager.writeFile(file, response.toString());

                        EventBus.getDefault().post(new ShowEvent(2007, new DailyDataInfo(date, resultList)));
                    } else {
                        EventBus.getDefault().post(new ShowEvent(2007, new DailyDataInfo(date, null)));
                    }

                    if (!queue.isEmpty()) {
                        final String nextDate = (String)queue.remove(0);

                        // Queued dates are fetched with a query built here, not the query the
                        // caller passed.
                        URLParam param = new URLParam("melody._hotRecommend");
                        param.putString("date", nextDate);
                        param.putInt("haveNew", 1);
                        final String query = param.build(true);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                hotRecommendTask.tag = nextDate;
                                hotRecommendTask.params = query;
                                TaskManager.getInstance().addTask(hotRecommendTask);
                            }
                        }, 100);

                    }

                }
            });
        }

        // the task is still running: queue the date, it is requested once the current one is done
        if (hotRecommendTask.state == Task.STATE_RUNNING) {
            dateQueue.add(0, date);
        } else {
            // In any state other than running, the tag and params are overwritten and the task is
            // added again.
            hotRecommendTask.tag = date;
            hotRecommendTask.params = query;
            TaskManager.getInstance().addTask(hotRecommendTask);
        }
    }

    /**
     * Returns true only for a reply whose code is 0; a missing code counts as 1. On false it
     * posts, for a non-null listener, ExceptionTipNotifier when there was no reply or
     * ErrorMessageNotifier with the code and reply otherwise. Unlike request, it does not accept
     * 207002, which is why cases 4075 and 4076 check that code themselves.
     */
    public final boolean checkResponse(JSONObject response, OnLoadDataListener listener) {
        if (response == null) {
            if (listener != null) {
                handler.post(new ExceptionTipNotifier(listener));
            }
        } else {
            int recode = response.optInt("code", 1);
            if (recode == 0) {
                return true;
            }
            if (listener != null) {
                handler.post(new ErrorMessageNotifier(listener, recode, response));
            }
        }
        return false;
    }

    /**
     * Turns each element of melodyList into a SongInfo appended to the caller's resultList, which
     * is filled in place and, when a listener is given, also posted to it via ListNotifier.
     */
    public final void parseSongList(JSONObject rt, OnLoadDataListener listener, ArrayList resultList, int reqCode) {
        JSONArray array = rt.optJSONArray("melodyList");
        int size = array.length();
        JSONObject jsonObject;
        for (int i=0; i < size; ++i) {
            jsonObject = array.optJSONObject(i);
            resultList.add(new SongInfo(jsonObject));
        }

        // search results are kept together with the time they were received
        if (reqCode == 4016) {
            // The field named total receives the current time in milliseconds.
            searchResult.total = System.currentTimeMillis();
            searchResult.items = resultList;
        }

        if (listener != null) {
            ListNotifier runnable = new ListNotifier(listener, resultList, reqCode);
            handler.post(runnable);
        }
    }
    
    /**
     * Posts a PageParseNotifier even when the list or the listener is null; parse failures reach
     * it as a null list.
     */
    public final void parsePage(PageParseInfo parseInfo, OnLoadDataListener listener) {
        ArrayList resultList = parseObjects(parseInfo);
        PageParseNotifier pageNotifier = new PageParseNotifier(listener, resultList, parseInfo);
        handler.post(pageNotifier);
    }
    
    /**
     * Builds one itemClass instance per element of json[listKey] via its no-argument constructor
     * and toObject, e.g. three elements give a list of three. A missing array returns null, and
     * any exception while creating or filling an item discards the whole page and returns null
     * rather than a partial list.
     */
    public static ArrayList parseObjects(PageParseInfo parseInfo) {
        IJsonToObject obj;
        JSONArray array = parseInfo.json.optJSONArray(parseInfo.listKey);
        if (array == null) {
            return null;
        }

        int size = array.length();
        ArrayList objList = new ArrayList(size);
        try {
            for (int i = 0; i < size; ++i) {
                obj = parseInfo.itemClass.newInstance();
                obj.toObject(array.optJSONObject(i));
                objList.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return objList;
    }
}
