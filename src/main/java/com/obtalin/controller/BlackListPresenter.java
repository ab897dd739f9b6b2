/*
 * Drives the blacklist screen. start asks the data manager for the user's blacklist, and the
 * replies arrive in onSuccess or onFailure, which branch on the command name. onHandleClick,
 * called by the adapter, sends either a remove or an add command for one user. A successful reply
 * updates both the cached user record and the matching row's type, so the next call for that row
 * sends the opposite command. No constructor or setter here assigns the public fields, so they
 * must all be set before start. destroy detaches the listener and drops the data manager.
 */
package com.obtalin.controller;

import android.text.TextUtils;

import com.http.Response;
import com.http.volley.ResponseError;
import com.obtalin.activity.BlackListActivity;
import com.obtalin.adapter.BlackListAdapter;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.model.gson.BlackListInfo;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.StatusCodeUtils;
import com.utils.GsonTools;
import com.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BlackListPresenter implements BlackListContact.Presenter, OnDataCallBack, BlackListAdapter.OnAdapterClickListener {

    public BlackListActivity activity;
    public BlackListAdapter adapter;
    public SongDataMgr dataMgr;
    public DataResponseListener listener;

    @Override
    public void start() {
        activity.showContent();
        // The screen is put into its loading state before the request, so the reply handlers
        // replace it with content, empty or error.
        activity.showLoading();
        // The command string is passed both as the request key and as the cmd parameter; onSuccess
        // and onFailure compare against this same name.
        dataMgr.request(null, "blacklist.UserBlackList", "cmd", "blacklist.UserBlackList");
    }

    @Override
    public void destroy() {
        // Guarded on dataMgr, so a second call does nothing. Clearing listener.callback cuts the
        // listener's reference back to this presenter before both references are dropped.
        if (null != dataMgr) {
            dataMgr.unregisterListener(listener);
            listener.callback = null;
            listener = null;
            dataMgr = null;
        }
    }

    @Override
    public void onHandleClick(BlackListInfo info) {
        // Type 1 is the value the success handler sets when the server reports the user as in the
        // blacklist, so it sends pushUserOut; any other type sends putUserIn with the same uid.
        if (info.blackListType == 1){
            dataMgr.request(null, "blacklist.pushUserOut", "cmd", "blacklist.pushUserOut", "objUser", String.valueOf(info.uid));
        } else {
            dataMgr.request(null, "blacklist.putUserIn", "cmd", "blacklist.putUserIn", "objUser", String.valueOf(info.uid));
        }
    }


    /***
     * @param Cmd  请求数据的接口 标识
     * @param params 请求参数
     */
    @Override
    public void onFailure(String Cmd, ResponseError mClient, HashMap params) {
        // Replies without a command name are ignored.
        if (TextUtils.isEmpty(Cmd)) {
            return;
        }
        // Only a failed list load replaces the screen with the error state; a failed add or remove
        // just shows the network error and leaves the list as it is.
        if (Cmd.equals("blacklist.UserBlackList")) {
            LogUtils.logDebug("BlackListPresenter", "Error : " + mClient.message + "  ");
            activity.showError();
        } else {
            StatusCodeUtils.showVolleyError(mClient);
        }
    }

    /**
     * @param Cmd           请求数据的接口
     * @param mResult       接口返回数据 --Response
     * @param params        请求接口 时候的参数
     */
    @Override
    public void onSuccess(String Cmd, Object mResult, HashMap params) {
        if (TextUtils.isEmpty(Cmd)) {
            return;
        }

        LogUtils.logDebug("BlackListPresenter", " Cmd : " + Cmd + " LoadFromCache :false Result : " + mResult.toString());

        if (Cmd.equals("blacklist.UserBlackList")) {
            Response mResponse = Response.of(mResult);
            if (mResponse.isSuccess()) {
                JSONObject mObject = mResponse.getData();
                // A missing or null blacklist field and an empty parsed list both lead to the
                // empty state; otherwise the field's text is parsed by Gson into a BlackListInfo
                // list, using the type from BlackListTypeToken2.
                if (null != mObject && !mObject.isNull("blacklist")) {
                    String data = mObject.optString("blacklist");
                    Type type = new BlackListTypeToken2().getType();
                    List<BlackListInfo> possibleGiftInfo = GsonTools.gson.fromJson(data, type);
                    if (null != possibleGiftInfo && possibleGiftInfo.size() != 0) {
                        adapter.replaceData(possibleGiftInfo);
                        adapter.notifyDataSetChanged();
                        activity.showContent();
                    } else {
                        activity.showEmpty();
                    }
                } else {
                    activity.showEmpty();
                }
            } else {
                // A reply the server marks as failed shows its status message as well as the error
                // state.
                StatusCodeUtils.showResponseError(mResponse);
                activity.showError();
            }
        } else if (Cmd.equals("blacklist.pushUserOut") || Cmd.equals("blacklist.putUserIn")) {
            Response mResponse = Response.of(mResult);
            if (mResponse.isSuccess()) {
                JSONObject mObject = mResponse.getData();
                // A missing objUser reads as 0, and then the reply changes nothing.
                int objUser = mObject.optInt("objUser", 0);
                if (objUser > 0){
                    boolean inBlackList = mObject.optBoolean("inBlackList", false);
                    UserInfo userInfo = UserInfoManager.getInstance().getUserInfoOrRefresh(objUser, 0, false, true);
                    if (userInfo != null){
                        userInfo.inBlackList = inBlackList;
                        UserInfoManager.getInstance().cacheUserInfo(userInfo);
                    }
                    int position = -1;
                    // Linear search for the first row with the returned uid; if no row has it,
                    // position stays -1 and no row is redrawn.
                    for (int i = 0, len = adapter.getItemCount(); i < len; i++){
                        if (adapter.dataList.get(i).uid == objUser){
                            position = i;
                            break;
                        }
                    }
                    if (position >= 0){
                        // Example: a reply with inBlackList true sets type 1, so the next
                        // onHandleClick on this row sends pushUserOut; false sets 2, and the next
                        // click sends putUserIn.
                        adapter.getItem(position).blackListType = inBlackList ? 1 : 2;
                        adapter.notifyItemChanged(position);
                    }
                }

            } else {
                // A failed add or remove reply only shows the server message; the row keeps its
                // previous type.
                StatusCodeUtils.showResponseError(mResponse);
            }
        }
    }

}
