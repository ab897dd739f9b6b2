/*
 * Google login that works only with a token supplied through setParams: buildLoginParams sends it
 * as type 6, while login always throws and the lifecycle hooks do nothing.
 */
package com.braderix.login;

import android.app.Activity;
import android.content.Intent;

import com.obtalin.manager.NewUserTracker;
import com.obtalin.url.URLParam;

public class GoogleLoginWay extends ThirdPartLoginWay {
    public String idToken;

    public GoogleLoginWay() {
        super();
    }

    @Override
    public final String getAccount(int age) {
        return "Google_" + age;
    }

    @Override
    public final URLParam buildLoginParams() {
        URLParam params = new URLParam();
        params.putString("cmd", "user._login");
        params.putString("type", "6");
        params.putString("googleToken", idToken);

        return params;
    }

    @Override
    public final String getWayName() {
        return "Google";
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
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
            idToken = strings[0];
        } else {
            idToken = null;
        }
    }

    @Override
    public final LoginWay login(Activity activity, Object... params) {
        // Every call throws, so no Google flow can be started from this class.
        throw new RuntimeException("GoogleLoginWay not support now");
    }
}
