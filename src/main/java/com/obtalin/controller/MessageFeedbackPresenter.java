/*
 * Presenter for a complaint screen. start() sets the action title for type 0. The two callbacks
 * handle the reply to the "user.complaintUser" command: both dismiss the loading dialog, then
 * either show a success tip and finish the activity or show the error. destroy() unregisters the
 * response listener and drops its callback. activity must be set before start or any callback.
 */
package com.obtalin.controller;

import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.http.Response;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.activity.MessageFeedbackActivity;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import java.util.HashMap;

public class MessageFeedbackPresenter implements MessageFeedbackContact.Presenter, OnDataCallBack {
    public int type;
    public SongDataMgr dataManager;
    public DataResponseListener responseListener;
    public MessageFeedbackActivity activity;
    public HashMap<String, Object> params;
    private static final String TAG = "MessageFeedbackPresenter";

    public MessageFeedbackPresenter() {
        // Always throws; the int constructor is the usable one
        throw null;
    }

    public MessageFeedbackPresenter(int type) {}

    /**
     * The dialog is dismissed for every failure. Only the complaint command shows an error to the
     * user, and other commands are only logged. A null message is logged as a placeholder.
     */
    @Override
    public final void onFailure(String cmd, ResponseError error, HashMap extraInfo) {
        this.activity.dismissLoadingDialog();
        if(!TextUtils.isEmpty(cmd)){
            LogUtils.logDebug(TAG, "Faiture  cmd : " + cmd + "  Error : " + (error.message == null ?" Error " : error.message));
            if(cmd.equals("user.complaintUser")) {
                StatusCodeUtils.showError(error.code, error.message);
            }
        }
    }

    /**
     * Clearing the callback keeps a late response from reaching this presenter. This needs
     * responseListener to be set whenever dataManager is.
     */
    @Override
    public final void destroy() {
        if (dataManager != null) {
            dataManager.unregisterListener(responseListener);
            responseListener.callback = null;
            responseListener = null;
            dataManager = null;
        }
    }

    /**
     * The result's string form is parsed with Response.of. The activity closes only when that
     * response reports success; otherwise its error is shown and the screen stays open.
     */
    @Override
    public final void onSuccess(String cmd, Object result, HashMap extraInfo) {
        activity.dismissLoadingDialog();
        if(!TextUtils.isEmpty(cmd)){
            String response = result.toString();
            boolean loadFromCache = false;
            LogUtils.logDebug(TAG, "Success  cmd : " + cmd + "  Result : " + response.toString() + "  LoadFromCache : " + loadFromCache);
            if(cmd.equals("user.complaintUser")) {
                Response response1 = Response.of(response);
                if(response1.isSuccess()) {
                    TipHelper.showStringRes(R.string.complaints_success, Toast.LENGTH_SHORT);
                    activity.finish();
                }else{
                    StatusCodeUtils.showResponseError(response1);
                }
            }
        }
    }

    /**
     * Only type 0 has a title. For other types the action title view is left as it is.
     */
    @Override
    public final void start() {
        String title = null;

        MessageFeedbackActivity activity = this.activity;
        switch(type) {
            case 0:
                title = activity.getString(R.string.complaints);
        }

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) activity.findViewById(R.id.action_title);
            titleView.setText(title);
        }
    }
}
