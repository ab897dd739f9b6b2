/*
 * Handles the HTTP reply for registration task 4066, and only while a registration is in progress.
 * A missing reply counts as a network error. A failure reply maps its code to a localized reason,
 * shown inside the register_faild_reason format string. On success, the entered account is either
 * returned to the caller as an activity result or used right away to log in through the "Account"
 * login way, and the activity then finishes. The activity and the registering flag are shared with
 * the code that starts the request.
 */
package com.obtalin.controller;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.http.HttpJsonResponse;
import com.braderix.login.LoginWay;
import com.obtalin.R;
import com.obtalin.activity.RegisterActivity;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.util.TipHelper;
import com.task.HttpJsonTask;
import com.utils.LogUtils;

import org.json.JSONObject;

public class RegisterController extends BaseController implements HttpJsonTask.HttpResponseHandler {

    public interface RegisterCallback {
    }

    /**
     * Set while a request is outstanding. Clearing it on the first matching reply makes any later
     * reply for 4066 be ignored.
     */
    public boolean registering;
    public RegisterActivity activity;
    /**
     * Last failure code. -1 stands for "no response body".
     */
    public int errorCode;

    @Override
    public void onHttpResponse(int taskId, int resultCode, JSONObject jsonResult) {
        RegisterActivity activity = this.activity;
        // A reply for another task, or one that arrives while no registration is pending, is
        // ignored.
        if (4066 == taskId && registering) {
            registering = false;

            if (jsonResult == null) {
                // With errorCode forced to -1, the switch below always falls to default and shows
                // the net_error reason.
                errorCode = -1;
                if (activity != null) {
                    NewUserTracker.track();
                    // The loading dialog is dismissed with state loss allowed, and the reference
                    // is dropped so it is not dismissed twice.
                    if (activity.loadingDialog != null) {
                        activity.loadingDialog.dismissAllowingStateLoss();
                        activity.loadingDialog = null;
                    }

                    String msg = activity.getString(R.string.register_faild_reason);
                    String reason = null;
                    // Known server codes map to specific reasons. Any other code gives the generic
                    // register_fail text.
                    switch (errorCode) {
                        case 205043:
                            reason = activity.getString(R.string.account_exist);
                            break;
                        case 205041:
                            reason = activity.getString(R.string.account_illegal);
                            break;
                        case 205040:
                            reason = activity.getString(R.string.password_check_fail);
                            break;
                        case 205042:
                            reason = activity.getString(R.string.password_length_not_right);
                            break;
                        case 205044:
                            reason = activity.getString(R.string.register_fail_try_again);
                            break;
                        default:
                            if (errorCode == -1) {
                                reason = activity.getString(R.string.net_error);
                            } else {
                                reason = activity.getString(R.string.register_fail);
                            }
                            break;
                    }

                    msg = String.format(msg, reason);
                    TipHelper.showText(msg, Toast.LENGTH_LONG);
                }
                return;
            }

            LogUtils.logDebug("RegisterController", "onRegister => " + jsonResult.toString());

            HttpJsonResponse resp = new HttpJsonResponse(jsonResult);
            boolean isSuccess = resp.isSuccess();
            if (!isSuccess) {
                // errorCode changes only on failure. A success leaves the old value, which the
                // success path does not read.
                errorCode = resp.code;
            }
            // 3: succeeded, 2: failed
            int state = isSuccess ? 3 : 2;

            if (activity != null) {
                // Same reason mapping as the null-reply branch, driven by the server's code.
                // Example: code 205042 shows the password_length_not_right text.
                if (state == 2) {
                    NewUserTracker.track();
                    if (activity.loadingDialog != null) {
                        activity.loadingDialog.dismissAllowingStateLoss();
                        activity.loadingDialog = null;
                    }

                    String msg = activity.getString(R.string.register_faild_reason);
                    String reason = null;
                    switch (errorCode) {
                        case 205043:
                            reason = activity.getString(R.string.account_exist);
                            break;
                        case 205041:
                            reason = activity.getString(R.string.account_illegal);
                            break;
                        case 205040:
                            reason = activity.getString(R.string.password_check_fail);
                            break;
                        case 205042:
                            reason = activity.getString(R.string.password_length_not_right);
                            break;
                        case 205044:
                            reason = activity.getString(R.string.register_fail_try_again);
                            break;
                        default:
                            if (errorCode == -1) {
                                reason = activity.getString(R.string.net_error);
                            } else {
                                reason = activity.getString(R.string.register_fail);
                            }
                            break;
                    }

                    msg = String.format(msg, reason);
                    TipHelper.showText(msg, Toast.LENGTH_LONG);
                } else if (state == 3) {
                    NewUserTracker.track();

                    // The account is read from the input field, not from the server reply.
                    String account = activity.accountInput.getText().toString();
                    // When the caller asked for a result, the account goes back in the "account"
                    // extra and no login is attempted.
                    if (activity.returnResult) {
                        Intent intent = new Intent();
                        intent.putExtra("account", account);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                        return;
                    }

                    // Otherwise the new account is logged in at once through the login way named
                    // "Account".
                    LoginWay.fromName("Account").login(activity, account);
                    activity.finish();
                }
            }
        }
    }

}
