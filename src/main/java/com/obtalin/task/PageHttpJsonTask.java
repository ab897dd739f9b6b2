/*
 * Handles the JSON reply of a paged data request and hands it to SongDataMgr. The constructor
 * makes the task its own response handler, so handleResponse runs with the task name. The
 * requestId given at construction travels with every result. Each task name picks one route:
 * either parsePage with a PageParseInfo naming the model class and JSON key to read, or a model
 * built here and posted to the manager's Handler inside a notifier. The songDataMgr field must be
 * set before the reply arrives; while it is null the reply is dropped.
 */
package com.obtalin.task;

import android.os.Handler;

import com.obtalin.im.model.InviteInfo;
import com.obtalin.manager.BankListNotifier;
import com.obtalin.manager.EvaluateListNotifier;
import com.obtalin.manager.FavoriteListNotifier;
import com.obtalin.manager.InviteListNotifier;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserIdListNotifier;
import com.obtalin.model.BankList;
import com.obtalin.model.EvaluateList;
import com.obtalin.model.FavoriteList;
import com.obtalin.model.FeedInfo;
import com.obtalin.model.NearByPersonInfo;
import com.obtalin.model.PageParseInfo;
import com.obtalin.model.SongInfo;
import com.obtalin.model.SongSummary;
import com.obtalin.model.UserInfo;
import com.obtalin.model.WorkInfo;
import com.obtalin.util.StringJoins;
import com.task.HttpJsonTask;
import com.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据请求，目前用于异步获取页面信息
 */
public class PageHttpJsonTask extends HttpJsonTask implements HttpJsonTask.HttpThreadResponseHandler {

    public interface PageHttpThreadResponseHandler {
    }

    /**
     * Copied into every PageParseInfo and notifier so the listener can tell which request a result
     * belongs to.
     */
    public final int requestId;

    public PageHttpJsonTask(int taskName, String url, int requestId) {
        super(taskName, url);
        // Makes this task the receiver of its own reply through handleResponse.
        this.setResponseHandler(this);
        this.requestId = requestId;
    }

    /**
     * Supplies the Handler, the listener map keyed by task name, and the parsing; when null,
     * handleResponse does nothing.
     */
    public SongDataMgr songDataMgr;

    @Override
    public final void handleResponse(int taskName, int status, JSONObject json) {
        SongDataMgr dataMgr = this.songDataMgr;
        if (dataMgr != null) {
            Handler handler = dataMgr.handler;
            SongDataMgr.OnLoadDataListener listener = dataMgr.listeners.get(taskName);
            // A reply rejected by checkResponse is logged with its task name and goes no further.
            if (!dataMgr.checkResponse(json, listener)) {
                LogUtils.logDebug("SongDataMgr", StringJoins.prefixed(taskName, "failed taskName:"));
                return;
            }
            int requestId = this.requestId;
            switch (taskName) {
                case 4018:
                    LogUtils.logDebug("SongDataMgr", "GET_USER_WORKS:" + json.toString());
                    dataMgr.parsePage(new PageParseInfo(json, taskName, requestId, WorkInfo.class, "songList"), listener);
                    break;
                case 4036:
                    dataMgr.parsePage(new PageParseInfo(json, taskName, requestId, NearByPersonInfo.class, "list"), listener);
                    break;
                case 4047:
                // Both names build a BankList from the whole reply and post it on the manager's
                // Handler, so the listener runs on that Handler's thread.
                case 4071: {
                    BankList bankList = new BankList(json);
                    handler.post(new BankListNotifier(listener, bankList, requestId));
                    break;
                }
                case 4068: {
                    // Unlike the BankList case, the model reads the inner "data" object, not the
                    // whole reply.
                    JSONObject data = json.optJSONObject("data");
                    EvaluateList evaluateList = new EvaluateList(data);
                    handler.post(new EvaluateListNotifier(listener, evaluateList, requestId));
                    break;
                }
                case 4032:
                case 4033:
                    dataMgr.parsePage(new PageParseInfo(json, taskName, requestId, UserInfo.class, "data"), listener);
                    break;
                case 4041:
                    dataMgr.parsePage(new PageParseInfo(json, taskName, requestId, FeedInfo.class, "data"), listener);
                    break;
                case 4042: {
                    JSONObject data = json.optJSONObject("data");
                    JSONObject idList = data.optJSONObject("idList");
                    InviteInfo info;
                    // A uid match is only taken when idList exists and its uid is above zero; for
                    // example, uid 0 or a missing idList leaves info null.
                    if (idList != null && idList.optInt("uid") > 0) {
                        info = new InviteInfo(idList);
                        info.isUid = true;
                        LogUtils.logDebug("SongDataMgr", "info.isUid:" + info.uid);
                    } else {
                        info = null;
                    }
                    ArrayList list = SongDataMgr.parseObjects(new PageParseInfo(data, taskName, requestId, InviteInfo.class,
                            "nickList"));
                    // 按 uid 找到的用户放在列表最前面
                    if (list != null && info != null) {
                        list.add(0, info);
                    } else if (info != null) {
                        list = new ArrayList<>();
                        list.add(info);
                    }
                    handler.post(new InviteListNotifier(listener, list, taskName, requestId));
                    break;
                }
                case 4044:
                case 4045:
                    dataMgr.parsePage(new PageParseInfo(json, taskName, requestId, SongInfo.class, "melodyList"), listener);
                    break;
                case 4059:
                    if (dataMgr.checkResponse(json, listener)) {
                        dataMgr.parsePage(new PageParseInfo(json, taskName, requestId, SongSummary.class, "songList"), listener);
                    }
                    break;
                case 4060: {
                    JSONArray array = json.optJSONArray("data");
                    ArrayList<Integer> ids = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        int length = array.length();
                        for (int index = 0; index < length; index++) {
                            // Entries that are missing or not numbers read as -1, so only positive
                            // ids are kept; for example, [5, 0, "x", 12] yields [5, 12].
                            int id = array.optInt(index, -1);
                            if (id > 0) {
                                ids.add(Integer.valueOf(id));
                            }
                        }
                    }
                    // This route posts only when a listener is registered for the task name; when
                    // no ids are found, an empty list is still posted.
                    if (listener != null) {
                        handler.post(new UserIdListNotifier(listener, ids, taskName, requestId));
                    }
                    break;
                }
                case 4052:
                case 4053:
                case 4054:
                    dataMgr.parsePage(new PageParseInfo(json, taskName, requestId, SongSummary.class, "songList"), listener);
                    break;
                case 4072: {
                    JSONObject data = json.optJSONObject("data");
                    // The song list for this name sits under "chorusRank" inside "data", not at
                    // the top of the reply.
                    dataMgr.parsePage(new PageParseInfo(data, taskName, requestId, SongSummary.class, "chorusRank"),
                            listener);
                    break;
                }
                case 4073: {
                    JSONObject data = json.optJSONObject("data");
                    FavoriteList favoriteList = new FavoriteList(data);
                    handler.post(new FavoriteListNotifier(listener, favoriteList, requestId));
                    break;
                }
                default:
                    break;
            }
        }
    }
}
