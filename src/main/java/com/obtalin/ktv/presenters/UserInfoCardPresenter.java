/*
 * Backs the user info card dialog by binding a user's profile into it and handling the result of a
 * follow request. start binds whatever profile the manager returns. Later updates arrive through
 * onUserInfoUpdated. Both paths go through doBindUserInfo. Follow results come back through
 * onSuccess or onFailure and are handled in handleFocusResponse, which updates the cached profile
 * and may send a chat notice. destroy detaches the presenter from both managers and clears the
 * listener's callback, so neither manager keeps calling into it afterwards.
 */
package com.obtalin.ktv.presenters;

import android.text.TextUtils;

import com.http.Response;
import com.http.volley.ResponseError;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.dialog.UserInfoCardDialog;
import com.obtalin.ktv.utils.KtvChatUtils;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.StatusCodeUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户卡片信息
 */

public class UserInfoCardPresenter implements UserInfoCardContact.Presenter, UserInfoManager.OnUserInfoUpdateListener, OnDataCallBack {
    public UserInfoCardDialog dialog;
    public long userId;
    public UserInfoManager userInfoManager;
    public SongDataMgr songDataMgr;
    public DataResponseListener responseListener;

    @Override
    public void start() {
        // A non-positive userId means no user was set, so nothing is fetched or bound.
        if(userId > 0) {
            UserInfo userInfo = userInfoManager.getUserInfoOrRefresh((int) userId, 10, false, true);
            // The returned profile may be null; doBindUserInfo then does nothing, and the card is
            // filled later through onUserInfoUpdated.
            doBindUserInfo(userInfo);
        }
    }

    @Override
    public void onUserInfoUpdated(int uid, UserInfo info) {
        // Binds only while the dialog is resumed and the update is for this card's user; updates
        // for any other uid are ignored.
        if(dialog != null && dialog.resumed && userId == uid && info != null) {
            doBindUserInfo(info);
        }
    }

    @Override
    public void destroy() {
        // Each manager is nulled after it is detached, so a second destroy call skips both blocks.
        if(userInfoManager != null) {
            userInfoManager.removeListener(this);
            userInfoManager = null;
        }

        if(songDataMgr != null) {
            songDataMgr.unregisterListener(responseListener);
            responseListener.callback = null;
            responseListener = null;
            songDataMgr = null;
        }
    }

    @Override
    public void onSuccess(String cmd, Object data, HashMap hashMap) {
        // Only the "user.addFocus" command is handled; other commands reaching this callback are
        // ignored.
        if (!TextUtils.isEmpty(cmd) && cmd.equals("user.addFocus")) {
            handleFocusResponse(Response.of(data), true);
        }
    }


    @Override
    public void onFailure(String cmd, ResponseError error, HashMap hashMap) {
        if (!TextUtils.isEmpty(cmd) && cmd.equals("user.addFocus")) {
            handleFocusResponse(error, false);
        }
    }

    /**
     * The success flag tells how data is cast: true means a Response, false means a ResponseError,
     * and the caller must pass the matching type.
     */
    public void handleFocusResponse(Object data, boolean success) {
        if (success) {
            Response rsp = (Response) data;
            if (rsp.isSuccess()) {
                JSONObject rspData = rsp.getData();
                // optLong gives 0 when "uid" is missing, so the lookup below then uses uid 0.
                long uid = rspData.optLong("uid");
                boolean isFan = rspData.optBoolean("isFan");
                UserInfoManager uim = UserInfoManager.getInstance();
                UserInfo userInfo = uim.getUserInfoOrRefresh((int) uid, 0, false, true);
                if(userInfo != null) {
                    // The fan flag from the response is written into the managed profile object
                    // before it is rebound, so the card reflects the new follow state.
                    userInfo.isFan = isFan;
                    if(dialog != null) {
                        dialog.bindUserInfo(userInfo);
                    }
                    // A chat notice is sent only when the response says the follow took effect.
                    if(isFan) {
                        // 送IM消息
                        try {
                            JSONObject data1 = new JSONObject();
                            // 我
                            JSONObject sender = new JSONObject();
                            UserInfoManager uim1 = UserInfoManager.getInstance();
                            UserInfo me = uim1.getMyInfo();
                            sender.put("uid", me.uid);
                            Object v = me.nickname;
                            // A null nickname falls back to the numeric uid as the display name.
                            // The receiver block below does the same.
                            sender.put("name", v == null ? me.uid : v);
                            KtvChatUtils.putUserTileIcons(me.uid, sender);
                            data1.put("sender", sender);
                            // another
                            JSONObject receiver = new JSONObject();
                            receiver.put("uid", userInfo.uid);
                            v = userInfo.nickname;
                            receiver.put("name", v == null ? userInfo.uid : v);
                            KtvChatUtils.putUserTileIcons(userInfo.uid, receiver);
                            data1.put("receiver", receiver);
                            // The payload is the JSON text holding sender and receiver. It is sent
                            // as message type 25 with the current time.
                            KtvProtoController.instance.sendChatMessage(25,  System.currentTimeMillis(), data1.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                StatusCodeUtils.showResponseError(rsp);
            }
        } else {
            StatusCodeUtils.showVolleyError((ResponseError) data);
        }
    }

    /**
     * Both a null profile and a missing dialog make this a no-op.
     */
    private void doBindUserInfo(UserInfo userInfo) {
        if(userInfo != null) {
            if(dialog != null) {
                dialog.bindUserInfo(userInfo);
            }
        }
    }
}
