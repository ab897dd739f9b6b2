// Stand-in for the Facebook SDK LoginManager: Facebook's sign-in can't be reached here.
// It signs in a local user at once: the access token is "facebook:<id>", with an id kept per install.
package com.facebook.login;

import android.app.Activity;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The callback manager is ignored in this stub, while the SDK registers with it and delivers
     * results through onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences prefs = activity.getSharedPreferences("facebook.local", Activity.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        AccessToken token = new AccessToken("facebook:" + id, new HashSet<>(permissions));
        AccessToken.setCurrentAccessToken(token);
        FacebookCallback<LoginResult> cb = callback;
        if (cb != null) {
            activity.runOnUiThread(() -> cb.onSuccess(new LoginResult(token)));
        }
    }

    /**
     * Clears only the token in this stub, while the SDK also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
