/*
 * Manages a room's blacklist screen. start requests the list for roomId. Success fills the adapter
 * from the "blacklist" array parsed with Gson, or shows the empty view. A row click toggles that
 * user: a type 1 row sends a delete request, and any other row sends an add request. When the add
 * or delete succeeds, the matching row's blackListType is flipped in place and just that row is
 * redrawn. Activity, adapter, data manager and roomId must be set before start or a click.
 */
package com.obtalin.controller;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.http.Response;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.activity.BlackListActivity;
import com.obtalin.adapter.BlackListAdapter;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.gson.BlackListInfo;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TipHelper;
import com.utils.GsonTools;
import com.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RoomBlackListPresenter implements BlackListContact.Presenter, OnDataCallBack,
        BlackListAdapter.OnAdapterClickListener {

    public DataResponseListener listener;
    public SongDataMgr dataManager;
    public BlackListActivity activity;
    public BlackListAdapter adapter;
    /**
     * Room whose blacklist is read and changed; sent as the "roomId" parameter.
     */
    public int roomId;

    @Override
    public void start() {
        // showContent comes before showLoading, so the loading state is what stays visible until
        // the reply.
        activity.showContent();
        activity.showLoading();
        dataManager.request(null, "roomblacklist.roomBlacklist",
                new String[]{"cmd", "roomblacklist.roomBlacklist", "roomId", String.valueOf(roomId)});
    }

    @Override
    public void onSuccess(String cmd, Object result, HashMap attachObj) {
        if (!TextUtils.isEmpty(cmd)) {
            BlackListActivity activity1 = activity;
            BlackListAdapter adapter1 = adapter;
            // result is dereferenced here for logging, so a null result would throw before any
            // command is handled.
            LogUtils.logDebug("RoomBlackListPresenter", " Cmd : " + cmd + " LoadFromCache :" + false + " Result : " + result.toString());

            if (cmd.equals("roomblacklist.roomBlacklist")) {
                //获取黑名单列表
                Response resp = Response.of(result);

                if (resp.isSuccess()) {
                    JSONObject jsonObject = resp.getData();
                    // A missing data object, a null "blacklist" or an empty parsed list all show
                    // the empty view.
                    if (jsonObject != null) {
                        if (!jsonObject.isNull("blacklist")) {
                            String blacklistStr = jsonObject.optString("blacklist");
                            // An anonymous TypeToken keeps the generic List<BlackListInfo> type
                            // for Gson.
                            Type type = new TypeToken<List<BlackListInfo>>() {
                            }.getType();

                            List<BlackListInfo> list = GsonTools.gson.fromJson(blacklistStr, type);
                            if (list == null || list.size() == 0) {
                                activity1.showEmpty();
                            } else {
                                // The adapter's contents are replaced with the parsed list, then
                                // the whole list is redrawn.
                                adapter1.replaceData(list);
                                adapter1.notifyDataSetChanged();
                                activity1.showContent();
                            }
                        } else {
                            activity1.showEmpty();
                        }
                    } else {
                        activity1.showEmpty();
                    }

                } else {
                    StatusCodeUtils.showResponseError(resp);
                    // Uses the field rather than the local copy; both hold the same activity here.
                    activity.showError();
                }
            } else if (cmd.equals("roomblacklist.delFromBlacklist") || cmd.equals("roomblacklist.addInBlacklist")) {
                Response resp = Response.of(result);
                if (resp.isSuccess()) {
                    // The uid comes from the "user" entry in attachObj. A missing or non-numeric
                    // value leaves uid at 0, which skips the row update but still shows the toast.
                    String uidStr = (String) attachObj.get("user");
                    int uid = 0;
                    try {
                        uid = Integer.parseInt(uidStr);
                    } catch (Exception e) {
                    }
                    boolean isDelete = cmd.equals("roomblacklist.delFromBlacklist");
                    if (uid > 0) {
                        // Linear search for the first row with this uid. If no row matches, index
                        // stays -1 and nothing is redrawn.
                        int index = -1;
                        int itemCount = adapter1.getItemCount();
                        for (int i = 0; i < itemCount; i++) {
                            if (adapter1.dataList.get(i).uid == uid) {
                                index = i;
                                break;
                            }
                        }
                        if (index >= 0) {
                            BlackListInfo blackListInfo = adapter1.getItem(index);
                            // 1: in the blacklist, 2: out of it
                            blackListInfo.blackListType = !isDelete ? 1 : 2;
                            adapter1.notifyItemChanged(index);
                        }
                    }

                    // The toast wording follows the command: put in for add, pushed out for
                    // delete.
                    TipHelper.showStringRes(!isDelete ? R.string.blacklist_put_user_in_success : R.string.blacklist_push_user_out_success, Toast.LENGTH_SHORT);
                } else {
                    StatusCodeUtils.showResponseError(resp);
                }
            }
        }
    }

    @Override
    public void onFailure(String cmd, ResponseError err, HashMap obj) {
        if (TextUtils.isEmpty(cmd)) {
            return;
        }

        // A list-load failure swaps to the error view. An add or delete failure only shows the
        // request error.
        if (cmd.equals("roomblacklist.roomBlacklist")) {
            LogUtils.logDebug("RoomBlackListPresenter", "Error : " +  err.message + "  ");
            activity.showError();
        } else {
            StatusCodeUtils.showVolleyError(err);
        }
    }

    @Override
    public void destroy() {
        // Runs only while a data manager is set. It detaches the listener and clears its callback.
        if (dataManager != null) {
            dataManager.unregisterListener(listener);
            listener.callback = null;
            listener = null;
            dataManager = null;
        }
    }

    //删除 或者添加黑名单
    @Override
    public void onHandleClick(BlackListInfo blackListInfo) {
        int romeId = roomId;
        // The request follows the row's current type, so repeated clicks alternate between delete
        // and add once each reply has flipped the type.
        if (blackListInfo.blackListType == 1) {
            //移除黑名单
            dataManager.request(null, "roomblacklist.delFromBlacklist",
                    new String[]{"cmd", "roomblacklist.delFromBlacklist", "roomId", String.valueOf(romeId), "user", String.valueOf(blackListInfo.uid)});
        } else {
            //添加到黑名单
            dataManager.request(null, "roomblacklist.addInBlacklist",
                    new String[]{"cmd", "roomblacklist.addInBlacklist", "roomId", String.valueOf(romeId), "user", String.valueOf(blackListInfo.uid)});
        }
    }

}
