/*
 * Applies server replies for a KTV room's edit screen to KtvRoomEditActivity. Replies arrive on
 * two paths. Command-tagged OnDataCallBack results go to handleModifyRoomResult, except a
 * successful room._getRoom fetch. OnResponseListener results go to handleCreateRoomResult, but
 * only for family.createFamilyRoom. Both handlers first clear the activity's loading state, then
 * either update controls, tips and the held roomInfo or show the server error. start fetches the
 * room through SongDataMgr only while requestState is 0, and destroy detaches the response
 * listener.
 */
package com.obtalin.ktv.presenters;

import android.text.TextUtils;
import android.widget.Toast;

import com.http.Response;
import com.http.volley.ResponseError;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.event.ShowEvent;
import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.family.net.utils.RcParamParser;
import com.obtalin.family.net.utils.ResponseInfo;
import com.obtalin.family.utils.LifeCycleListener;
import com.obtalin.family.utils.LifeCycleResponseListener;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.KtvRoomEditActivity;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.ktv.utils.KtvChatUtils;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.StrCacheManager;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KtvRoomEditPresenter implements KtvRoomEditContact.Presenter, OnDataCallBack, OnResponseListener, LifeCycleListener {
    /**
     * Room being edited. Modify replies are applied only when their roomId matches it, and destroy
     * clears it.
     */
    public KtvRoomInfo roomInfo;
    /**
     * Receives every UI update; editActivity is only used to finish the screen after a room is
     * created.
     */
    public KtvRoomEditActivity activity;
    public int requestState;
    /**
     * destroy unregisters it from dataManager and clears its callback before dropping it.
     */
    public DataResponseListener responseListener;
    public LifeCycleResponseListener lifeCycleListener;
    public int requestId;
    public SongDataMgr dataManager;
    public KtvRoomEditActivity editActivity;
    /**
     * Records, per user and room, that the announcement chat message was already sent.
     */
    public StrCacheManager cacheManager;

    @Override
    public boolean isActive() {
        return !activity.destroyed;
    }

    @Override
    public void start() {
        if (requestState == 0) {
            dataManager.getRoom(requestId);
        }
    }

    @Override
    public void destroy() {
        // The null check makes repeated destroy calls harmless, because later calls find
        // dataManager cleared and only reset roomInfo.
        SongDataMgr dataManager = this.dataManager;
        if (dataManager != null) {
            dataManager.unregisterListener(responseListener);
            responseListener.callback = null;
            responseListener = null;
            this.dataManager = null;
        }
        roomInfo = null;
    }

    @Override
    public void onSuccess(String cmd, Object result, HashMap params) {
        // The fetch's own success reply is ignored here; every other named command is treated as a
        // room modification.
        if (!TextUtils.isEmpty(cmd) && !cmd.equals("room._getRoom")) {
            handleModifyRoomResult(true, result, params);
        }
    }

    @Override
    public void onFailure(String cmd, ResponseError error, HashMap params) {
        // Unlike onSuccess, a failed fetch is also routed to the handler, which shows its error.
        if (!TextUtils.isEmpty(cmd)) {
            handleModifyRoomResult(false, error, params);
        }
    }

    /**
     * success selects whether result is a reply body or a ResponseError; params are the request's
     * key-values and decide which setting changed.
     */
    public final void handleModifyRoomResult(boolean success, Object result, Map<String, String> params) {
        StrCacheManager cacheManager = this.cacheManager;
        KtvRoomEditActivity activity = this.activity;
        boolean modifyResult;

        // Cleared before any early exit, so a malformed or mismatched reply still ends the loading
        // state.
        activity.setLoading(false);
        if (success) {
            String str = result.toString();
            LogUtils.logDebug("KtvRoomEditPresenter", "Result : " + str);
            if (!TextUtils.isEmpty(str)) {
                Response response = Response.of(result);
                if (response.isSuccess()) {
                    JSONObject object = response.json;
                    if (object != null) {
                        object = object.optJSONObject("user");
                        if (object != null) {
                            int roomId = object.optInt("roomId");
                            modifyResult = object.optBoolean("result");
                            // Replies for another room, or with a roomId of 0 or less, change
                            // nothing further.
                            if (roomId > 0 && roomInfo != null && roomInfo.roomId == roomId) {
                                // A false result only calls disableEditing; nothing is rebound,
                                // posted or announced.
                                if (!modifyResult) {
                                    activity.disableEditing();
                                } else {
                                    activity.disableEditing();
                                    activity.bindRoomInfo(roomInfo);
                                    KtvRoomInfo info = roomInfo;
                                    EventBus.getDefault().post(new ShowEvent(2100, info));
                                    // The first matching key in this order picks the tip, so a
                                    // request with several of these keys reports only the first.
                                    if (params.containsKey("users")) {
                                        TipHelper.showStringRes(R.string.tip_set_room_max_people_count, Toast.LENGTH_SHORT);
                                        int maxPeopleCount = roomInfo.maxPeopleCount;
                                        // Counts below 5 leave the displayed number unchanged.
                                        if (maxPeopleCount >= 5) {
                                            activity.tvPeopleCount.setText(String.valueOf(maxPeopleCount));
                                        }
                                        activity.handleBackAction();
                                    } else if (params.containsKey("banAudioGift")) {
                                        // "1" means banned, and the checkbox shows the opposite.
                                        // For example, banAudioGift=1 gives the disable tip, an
                                        // unchecked box and roomInfo.banAudioGift true.
                                        modifyResult = TextUtils.equals("1", params.get("banAudioGift"));
                                        TipHelper.showStringRes(modifyResult ? R.string.tip_set_room_audio_gift_disable : R.string.tip_set_room_audio_gift_enable, Toast.LENGTH_SHORT);
                                        activity.audioGiftCheck.setChecked(!modifyResult);
                                        if (activity.roomInfo != null) {
                                            activity.roomInfo.banAudioGift = modifyResult;
                                        }
                                    } else if (params.containsKey("banAnimationGift")) {
                                        // Same inverse mapping as the audio-gift branch.
                                        modifyResult = TextUtils.equals("1", params.get("banAnimationGift"));
                                        TipHelper.showStringRes(modifyResult ? R.string.tip_set_room_animation_gift_disable : R.string.tip_set_room_animation_gift_enable, Toast.LENGTH_SHORT);
                                        activity.animationGiftCheck.setChecked(!modifyResult);
                                        if (activity.roomInfo != null) {
                                            activity.roomInfo.banAnimationGift = modifyResult;
                                        }
                                    } else if (params.containsKey("banAnimationMount")) {
                                        modifyResult = TextUtils.equals("1", params.get("banAnimationMount"));
                                        TipHelper.showStringRes(modifyResult ? R.string.tip_set_room_animation_mount_disable : R.string.tip_set_room_animation_mount_enable, Toast.LENGTH_SHORT);
                                        activity.animationMountCheck.setChecked(!modifyResult);
                                        if (activity.roomInfo != null) {
                                            activity.roomInfo.banAnimationMount = modifyResult;
                                        }
                                    } else {
                                        TipHelper.showStringRes(R.string.modify_success, Toast.LENGTH_SHORT);
                                    }
                                    // Checked separately from the chain above, so a request with
                                    // only desc gets both the generic tip and this handling.
                                    if (params.containsKey("desc")) {
                                        String desc = roomInfo.description;
                                        // An empty description keeps the previous announcement
                                        // text.
                                        if (!TextUtils.isEmpty(desc)) {
                                            activity.tvAnnouncement.setText(desc);
                                        }
                                        activity.handleBackAction();
                                        try {
                                            String key = null;
                                            if (roomInfo != null) {
                                                // One key per logged-in user and room: user 7 in
                                                // room 42 gives UpdateAnnouncementTime_7_42.
                                                key = "UpdateAnnouncementTime_" + AppData.instance.tokenInfo.uid + "_" + roomInfo.roomId;
                                            }
                                            // Announce the new description to the room only once per user and room
                                            if (!TextUtils.isEmpty(key) && cacheManager.getCache(key) == null) {
                                                int uid = AppData.instance.tokenInfo.uid;
                                                // Falls back to the numeric uid when the own profile
                                                // or its nickname is missing.
                                                String senderName = String.valueOf(uid);
                                                UserInfo userInfo = UserInfoManager.getInstance().getMyInfo();
                                                if (userInfo != null && !TextUtils.isEmpty(userInfo.nickname)) {
                                                    senderName = userInfo.nickname;
                                                }
                                                JSONObject message = new JSONObject();
                                                JSONObject roomJson = roomInfo.toJson();
                                                if (roomJson != null) {
                                                    message.put("roomInfo", roomJson);
                                                }
                                                JSONObject sender = new JSONObject();
                                                sender.put("uid", uid);
                                                sender.put("name", senderName);
                                                KtvChatUtils.putUserTileIcons(uid, sender);
                                                message.put("sender", sender);
                                                String content = message.toString();
                                                KtvProtoController.sendChatMessage(30, System.currentTimeMillis(), content);
                                                // Saved only after the send. Any exception earlier
                                                // in the block skips it, so a later description
                                                // change tries the announcement again.
                                                cacheManager.saveCache(3, 3, key, "" + System.currentTimeMillis());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Only ResponseError failures produce a message; any other failure object is dropped
            // silently.
            if (result instanceof ResponseError) {
                ResponseError error = (ResponseError) result;
                StatusCodeUtils.showError(error.code, error.message);
            }
        }
    }

    @Override
    public void onSuccess(ResponseInfo respInfo) {
        // The command name is recovered from the request params; any other command reaching this
        // listener is ignored.
        if (new RcParamParser(respInfo.params).getCmd().equals("family.createFamilyRoom")) {
            handleCreateRoomResult(respInfo.body, true);
        }
    }

    @Override
    public void onError(ErrorInfo error) {
        if (new RcParamParser(error.params).getCmd().equals("family.createFamilyRoom")) {
            handleCreateRoomResult(error, false);
        }
    }

    /**
     * A successful response shows a fixed long tip and closes editActivity, while a rejected
     * response shows its error. On failure obj must be an ErrorInfo.
     */
    public final void handleCreateRoomResult(Object obj, boolean success) {
        activity.setLoading(false);
        if (success) {
            Response response = Response.of(obj);
            if (response.isSuccess()) {
                TipHelper.showText("\u5275\u5efa\u6210\u529f", Toast.LENGTH_LONG);
                editActivity.finish();
            } else {
                StatusCodeUtils.showResponseError(response);
            }
        } else {
            ErrorInfo errorInfo = (ErrorInfo) obj;
            StatusCodeUtils.showErrorInfo(errorInfo);
        }
    }
}
