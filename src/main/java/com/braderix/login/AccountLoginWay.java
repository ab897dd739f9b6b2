/*
 * Provides an account-and-password login for LoginWay. setParams stores both values,
 * buildLoginParams sends them as a "user._login" request of type 1 with the password
 * Base64-encoded, and login opens AccountLoginActivity prefilled with an account. The account and
 * password fields are shared by these calls, so one of the setters must run before
 * buildLoginParams. On success the account is saved to preferences; on error the new-user tracker
 * is told login finished.
 */
package com.braderix.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.base64.Base64;
import com.obtalin.Configure;
import com.obtalin.activity.AccountLoginActivity;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.model.gson.AccountInfo;
import com.obtalin.url.URLParam;

public class AccountLoginWay extends LoginWay {
    public String account;
    public String password;

    public AccountLoginWay() {
        super();
    }

    @Override
    public final String getAccount(int age) {
        return account;
    }

    @Override
    public final URLParam buildLoginParams() {
        URLParam params = new URLParam();
        params.putString("cmd", "user._login");
        params.putString("type", String.valueOf(1));
        params.putString("user", account);
        // 特殊处理
        params.putString("pwd", Base64.encode(password));

        return params;
    }

    @Override
    public final String getWayName() {
        return "Account";
    }

    @Override
    public final void onLoginError(int code, String msg) {
        super.onLoginError(code, msg);
        NewUserTracker.onLoginFinished();
    }

    @Override
    public final void onLoginSuccess() {
        super.onLoginSuccess();
        SharedPreferences.Editor editor = Configure.getInstance().editor;
        // Keeps the account for later prefilling and drops any stored password entry, so only the
        // account name persists.
        editor.putString("NCONFIG_LAST_ACCOUNT", account);
        editor.remove("NCONFIG_LAST_PASSWORD");
        editor.apply();
    }

    @Override
    public final void setParams(String... strings) {
        // With fewer than two strings, both fields become empty: setParams("bob") gives account
        // "". Strings after the second are ignored.
        if (strings.length > 1) {
            account = strings[0];
            password = strings[1];
        } else {
            account = "";
            password = "";
        }
    }

    @Override
    public final LoginWay login(Activity activity, Object... params) {
        boolean isChangeAccount = false;
        if (params.length > 0) {
            Object param = params[0];
            if (param != null) {
                // A null first parameter, or one of another type, keeps the previous account.
                if (param instanceof AccountInfo) {
                    account = ((AccountInfo) param).account;
                } else if (param instanceof String) {
                    account = (String) param;
                }
            }
            if (params.length > 1 && params[1] != null) {
                // Unboxing cast throws ClassCastException if the second parameter is not a
                // Boolean.
                boolean isChange = (boolean) params[1];
                isChangeAccount = isChange;
            }
        }
        Intent intent = new Intent(activity, AccountLoginActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("isChangeAccount", isChangeAccount);
        activity.startActivity(intent);

        return this;
    }
}
