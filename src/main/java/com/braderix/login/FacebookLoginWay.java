/*
 * Facebook login: the constructor registers this object with the Facebook LoginManager through its
 * own CallbackManager, and login starts the SDK flow. onActivityResult feeds the result back so
 * the SDK calls onSuccess, onCancel or onError. onSuccess stores the token and hands this object
 * to LoginController. buildLoginParams picks between a plain login and binding the token to an
 * existing user, depending on the bindUserId set through setParams.
 */
package com.braderix.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.braderix.instancestate.CleanupTask;
import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.controller.LoginController;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.url.URLParam;
import com.obtalin.util.TipHelper;
import com.task.TaskManager;
import com.utils.LogUtils;

import java.util.Arrays;

public class FacebookLoginWay extends ThirdPartLoginWay implements FacebookCallback {
    public final String appId;
    public final CallbackManager callbackManager;
    public String token;

    /**
     * 绑定
     * 注意：绑定的 >0
     */
    public int bindUserId;

    public FacebookLoginWay() {
        super();


        Context context = AppApplication.getAvalibleContext();
        // The SDK is initialised on the context from AppApplication before the app id is read and
        // the callback is registered.
        FacebookSdk.sdkInitialize(context);
        appId = context.getString(R.string.facebook_app_id);
        callbackManager = CallbackManager.Factory.create();
        // Results reach this object only when they are passed to this instance's callbackManager
        // in onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    @Override
    public final String getAccount(int age) {
        // Example: age 25 gives "Facebook_25".
        return "Facebook_" + age;
    }

    @Override
    public final URLParam buildLoginParams() {
        URLParam params = new URLParam();
        // Zero or less means a plain login of type 2; a positive id switches to the bind command
        // and sends the token under a different key.
        if (bindUserId > 0) {
            params.putString("cmd", "user._bindFbForNew");
            params.putString("bindUid", String.valueOf(bindUserId));
            params.putString("fb2Token", token);
            params.putString("fbAppId", appId);
        } else {
            params.putString("cmd", "user._login");
            params.putString("type", "2");
            params.putString("fbToken", token);
            params.putString("fbAppId", appId);
        }

        return params;
    }

    @Override
    public final String getWayName() {
        return "Facebook";
    }

    @Override
    public final void onResume() {
        // Every resume queues a Facebook logout through CleanupTask.
        TaskManager.getInstance().addTask(new CleanupTask(CleanupTask.MODE_FB_LOGOUT));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onLoginError(int code, String msg) {
        super.onLoginError(code, msg);
        NewUserTracker.onLoginFinished();
    }

    @Override
    public final void onLoginSuccess() {
        super.onLoginSuccess();
        NewUserTracker.onLoginFinished();
    }

    @Override
    public final void setParams(String... strings) {
        if (strings.length > 0) {
            token = strings[0];
            // Binding needs exactly two strings: ("tok", "42") sets bindUserId to 42, ("tok", "x")
            // sets 0 because the parse failure is swallowed, and three or more strings also give
            // 0.
            if (strings.length == 2) {
                String bindUserIdString = strings[1];
                int bindIdInt = 0;
                try {
                    bindIdInt = Integer.parseInt(bindUserIdString);
                } catch (Exception ignored) {

                }
                bindUserId = bindIdInt;
            } else {
                bindUserId = 0;
            }
        } else {
            bindUserId = 0;
            token = null;
        }
    }

    @Override
    public final LoginWay login(Activity activity, Object... params) {
        // 先提前注销
        AccessToken.setCurrentAccessToken(null);
        // Only public_profile is requested, and the outcome arrives through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        return this;
    }

    @Override
    public final void onCancel() {
        TipHelper.showStringRes(R.string.face_book_login_bread, Toast.LENGTH_LONG);
        LogUtils.logDebug("FacebookPlatform", "FacebookCallback.onCancel()");
        NewUserTracker.onLoginFinished();
        // With a login page still set, its loading overlay is hidden and the page reference
        // released, so a second cancel leaves the UI alone.
        if (loginPage != null) {
            AppCompatActivity loginActivity = loginPage.activity;
            loginActivity.findViewById(R.id.loading_layout).setVisibility(View.GONE);
            loginPage = null;
        }
    }

    @Override
    public final void onError(FacebookException e) {
        LogUtils.logError("FacebookPlatform", e);
        String errorMsg = e.getMessage();
        TipHelper.showText("Facebook Error: " + errorMsg, Toast.LENGTH_LONG);
        // A mismatched-user error also queues a Facebook logout before the error is reported.
        if (errorMsg != null && errorMsg.contains("different Facebook user")) {
            TaskManager.getInstance().addTask(new CleanupTask(CleanupTask.MODE_FB_LOGOUT));
        }
        // Every SDK error is reported with code 999, with the SDK message prefixed.
        onLoginError(999, "SDK ERROR:" + errorMsg);
    }

    @Override
    public final void onSuccess(Object loginResult) {
        // The SDK passes a LoginResult here; it arrives as Object because FacebookCallback is used
        // as a raw type.
        LoginResult data = (LoginResult) loginResult;
        LogUtils.logDebug("FacebookPlatform", "FacebookCallback.onSuccess(), Permissions:" + data.getAccessToken().getPermissions().toString());
        token = data.getAccessToken().getToken();
        // The token is stored before this object is handed on, so buildLoginParams includes it.
        LoginController.getInstance().login(this);
    }

}
