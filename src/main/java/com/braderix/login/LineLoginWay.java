/*
 * LINE login: login checks that the LINE app is installed, builds an authentication config and
 * starts LineAuthenticationActivity with request code 135, and onActivityResult reads the
 * LineLoginResult for that code. On success the access token goes into lineToken and this object
 * is handed to LoginController, and buildLoginParams sends it as type 5. Failures go through
 * onLoginError with code 999, while cancellations only hide the loading layout and tell
 * NewUserTracker the attempt finished.
 */
package com.braderix.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationConfig;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import com.linecorp.linesdk.internal.EncryptorHolder;
import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.controller.LoginController;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.url.URLParam;
import com.obtalin.util.AppUtils;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import java.util.Collections;
import java.util.concurrent.Executors;

public class LineLoginWay extends ThirdPartLoginWay{
    public String lineToken;

    public LineLoginWay() {
        super();
    }

    @Override
    public final String getAccount(int age) {
        return "Line_" + age;
    }

    @Override
    public final URLParam buildLoginParams() {
        URLParam params = new URLParam();
        params.putString("cmd", "user._login");
        params.putString("type", "5");
        params.putString("lineToken",lineToken);

        return params;
    }

    @Override
    public final String getWayName() {
        return "Line";
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 135 must match the request code used in login; results for other codes are ignored.
        if (requestCode == 135) {
            LineLoginResult result;
            // A missing intent or result extra becomes an internal-error result, so the switch
            // below always has a result to read.
            if (intent == null) {
                result = LineLoginResult.internalError("Callback intent is null");
            } else {
                result = (LineLoginResult) intent.getParcelableExtra("authentication_result");
                if (result == null) {
                    result = LineLoginResult.internalError("Authentication result is not found.");
                }
            }
            LineApiError errorData = result.getErrorData();

            switch (result.getResponseCode()) {
                case SUCCESS: {
                    LogUtils.logPrint("Line", "LINE Login successful:");
                    // A success that carries no credential is still reported as a failure.
                    if (result.getLineCredential() != null) {
                        lineToken = result.getLineCredential().getAccessToken().getTokenString();
                        LoginController.getInstance().login(this);
                    } else {
                        onLoginError(999, "登入失败:空token");
                    }
                    break;
                }
                // Cancel and agent errors share one path: no error is reported, the loading layout
                // is hidden and the login page reference is released.
                case CANCEL:
                case AUTHENTICATION_AGENT_ERROR:
                    LogUtils.logPrint("Line", "LINE Login Canceled by user!!");
                    if (loginPage != null) {
                        AppCompatActivity loginActivity = loginPage.activity;
                        loginActivity.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                        loginPage = null;
                    }
                    NewUserTracker.onLoginFinished();
                    break;
                case NETWORK_ERROR: {
                    LogUtils.logPrint("Line", "Login NETWORK_ERROR:" + errorData.toString());
                    // Each known error kind shows its own string resource instead of the SDK
                    // message.
                    onLoginError(999, AppApplication.getAvalibleContext().getString(R.string.line_network_error));
                    break;
                }
                case SERVER_ERROR: {
                    LogUtils.logPrint("Line", "Login SERVER_ERROR:" + errorData.toString());
                    onLoginError(999, AppApplication.getAvalibleContext().getString(R.string.line_server_error));
                    break;
                }
                case INTERNAL_ERROR: {
                    LogUtils.logPrint("Line", "Login INTERNAL_ERROR:" + errorData.toString());
                    onLoginError(999, AppApplication.getAvalibleContext().getString(R.string.line_internal_error));
                    break;
                }
                // Any other response code reports the SDK error text itself.
                default: {
                    LogUtils.logPrint("Line", "Login FAILED!");
                    LogUtils.logPrint("Line", errorData.toString());
                    onLoginError(999, errorData.toString());
                    break;
                }
            }
        }
    }

    @Override
    public final void onLoginError(int code, String msg) {
        super.onLoginError(code, msg);
        NewUserTracker.onLoginFinished();
    }

    @Override
    public final void setParams(String... strings) {
        // Only the first string is kept, and with none the token is cleared.
        if (strings.length > 0) {
            lineToken = strings[0];
        } else {
            lineToken = null;
        }
    }

    @Override
    public final LoginWay login(Activity activity, Object... params) {
        // Without the LINE app installed, only a short toast is shown and no flow starts.
        if (AppUtils.isPackageInstalled(activity, "jp.naver.line.android")) {
            try {
                String lineChannelId = activity.getString(R.string.line_channel_id);
                LineAuthenticationParams.Builder paramsBuilder = new LineAuthenticationParams.Builder();
                // Only the profile scope is requested.
                paramsBuilder.scopes(Collections.singletonList(Scope.PROFILE));
                LineAuthenticationParams lineAuthenticationParams = paramsBuilder.build();

                LineAuthenticationConfig config =
                        new LineAuthenticationConfig.Builder(lineChannelId, activity).build();

                // The encryptor is prepared before the authentication activity is started.
                EncryptorHolder.initializeOnWorkerThread(activity.getApplicationContext());

                Intent loginIntent = new Intent(activity, LineAuthenticationActivity.class);
                loginIntent.putExtra("authentication_config", config);
                loginIntent.putExtra("authentication_params", lineAuthenticationParams);
                activity.startActivityForResult(loginIntent, 135);
            } catch (Exception e) {
                LogUtils.logPrint("Line", e.toString());
                e.printStackTrace();
            }

            return this;
        }
        TipHelper.showStringRes(R.string.line_not_install, Toast.LENGTH_SHORT);
        return this;
    }
}
