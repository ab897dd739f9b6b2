/*
 * Handles the server reply to a room red-packet submission. On success it builds a chat message
 * holding the sender, an optional receiver and the returned data. It Base64-encodes that message
 * and sends it as chat message type 28, then shows a toast and dismisses the dialog. On an error
 * reply or a failed request it shows the error. In every case for this command, the dialog's
 * submit state is reset. The dialog, data manager and listener are set from outside, and destroy
 * clears the data manager and listener.
 */
package com.obtalin.controller;

import android.text.TextUtils;
import android.widget.Toast;

import com.base64.Base64;
import com.http.Response;
import com.http.volley.ResponseError;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.dialog.RedEnvelopesDialog;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.utils.KtvChatUtils;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RedEnvelopesPresenter implements RedEnvelopesContact.Presenter, OnDataCallBack {

    /**
     * Source of responses; destroy unregisters the listener from it.
     */
    public SongDataMgr dataManager;
    public DataResponseListener listener;
    public RedEnvelopesDialog dialog;

    @Override
    public void onSuccess(String cmd, Object result, HashMap attachObj) {
        // An empty command is ignored. Replies for any command other than the red-packet one pass
        // through with no effect.
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        // Read once into a local so the whole method sees the same dialog, even if the field is
        // reassigned.
        RedEnvelopesDialog dialog = this.dialog;
        LogUtils.logPrint("RedEnvelopesPresenter", "Result-------->" + result);
        if (cmd.equals("redpacket.setRoomRedpacket")) {
            // The submit state is reset before the reply is examined, so it happens on both the
            // success branch and the error branch.
            if (dialog != null) {
                dialog.setSubmitState(false, true);
            }
            Response resp = Response.of(result);
            if (resp.isSuccess()) {
                JSONObject data = resp.getData();
                JSONObject msg = new JSONObject();
                try {
                    JSONObject sender = new JSONObject();
                    UserInfo myInfo = UserInfoManager.getInstance().getMyInfo();
                    // The fallback identity comes from the token: its uid, with the uid as text
                    // standing in for the nickname.
                    int spUid = AppData.instance.tokenInfo.uid;
                    int uid = spUid;
                    String nick = spUid + "";
                    // The cached profile overrides the token uid. Example: uid 42 with an empty
                    // nickname gives the name "42".
                    if (myInfo != null) {
                        uid = myInfo.uid;
                        nick = myInfo.nickname;
                        if (TextUtils.isEmpty(nick)) {
                            nick = uid + "";
                        }
                    }
                    sender.put("uid", uid);
                    sender.put("name", nick);
                    // The sender's title icons are written into the same object as uid and name.
                    KtvChatUtils.putUserTileIcons(uid, sender);
                    msg.put("sender", sender);
                    msg.put("data", data);
                    // send type 2 carries an explicit receiver
                    if (dialog != null && dialog.sendType == 2) {
                        JSONObject receiver = new JSONObject();
                        // The receiver is the uid held in KtvDataManager.currentUid. If no profile
                        // comes back, that uid is used as the name as well.
                        int toUid = KtvDataManager.instance.currentUid;
                        UserInfo userInfo = UserInfoManager.getInstance().getUserInfoOrRefresh(toUid, 0, false, true);
                        nick = toUid + "";
                        if (userInfo != null) {
                            toUid = userInfo.uid;
                            nick = userInfo.nickname;
                            // An empty nickname falls back to the uid as text, as it does for the
                            // sender.
                            if (TextUtils.isEmpty(nick)) {
                                nick = toUid + "";
                            }
                        }
                        receiver.put("uid", toUid);
                        receiver.put("name", nick);
                        KtvChatUtils.putUserTileIcons(toUid, receiver);
                        msg.put("receiver", receiver);
                    }
                    String json = msg.toString();
                    if (!TextUtils.isEmpty(json)) {
                        LogUtils.logPrint("RedEnvelopesPresenter", "SendJson -------> " + json);
                        // Type 28 carries the red-packet payload. The timestamp is in milliseconds
                        // and the JSON travels Base64-encoded.
                        KtvProtoController.instance.sendChatMessage(28, System.currentTimeMillis(), Base64.encode(json));
                    }
                    // The toast text is read from the top activity's resources.
                    TipHelper.showText(ActivityManager.getInstance().getTopActivity().getString(R.string.send_success), Toast.LENGTH_LONG);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    StatusCodeUtils.showStatusCode(-2);
                }
            } else {
                // The server answered but reported failure, so its error is shown.
                StatusCodeUtils.showResponseError(resp);
            }
        }
    }

    @Override
    public void onFailure(String cmd, ResponseError err, HashMap attachObj) {
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        // err is dereferenced here, before the command check.
        LogUtils.logPrint("RedEnvelopesPresenter", "Error : " +  err.message);
        if (cmd.equals("redpacket.setRoomRedpacket")) {
            // Only a failure of the red-packet command shows an error and resets the dialog.
            StatusCodeUtils.showError(err.code, err.message);
            if (dialog != null) {
                dialog.setSubmitState(false, true);
            }
        }
    }

    @Override
    public void destroy() {
        // Runs only while a data manager is set. The listener's callback is cleared so it no
        // longer points back here.
        if (dataManager != null) {
            dataManager.unregisterListener(listener);
            listener.callback = null;
            listener = null;
            dataManager = null;
        }
    }

    @Override
    public void start() {

    }
}
