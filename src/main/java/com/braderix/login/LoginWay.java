/*
 * Resolves login way names to shared instances and gives every way the same result handling.
 * fromName builds one subclass per known name, stores it in WAY_CACHE and falls back to the
 * Account way for an empty or unknown name. fromValue and getLastLoginWay build on it to restore
 * the saved session's way. Subclasses supply the request parameters, account string, name and
 * login step. onLoginError and onLoginSuccess act only while loginPage is attached, then detach
 * it, and release evicts the instance so fromName creates a fresh one.
 */
package com.braderix.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.activity.LoginPage;
import com.obtalin.activity.UserHandlerActivity;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.url.URLParam;
import com.obtalin.util.TipHelper;

import java.util.HashMap;

/**
 * 一种抽象的登录方式
 */
public abstract class LoginWay {
    public interface TryAnotherWayListener {
    }

    public interface LoginWayCallback {
    }

    /**
     * Shared by every caller of fromName: one instance per name, kept until release removes it, so
     * fields set on a way persist between lookups.
     */
    public final static HashMap<String, LoginWay> WAY_CACHE = new HashMap<>();

    public static LoginWay fromName(String wayName) {
        LoginWay way = null;
        if (!TextUtils.isEmpty(wayName)) {
            way = WAY_CACHE.get(wayName);
            // A miss builds the way once; an unmatched name such as "Twitter" falls through the
            // switch, leaves way null and caches nothing.
            if (way == null) {
                switch (wayName) {
                    case "Guest":
                        way = new GuestLoginWay();
                        break;
                    case "Account":
                        way = new AccountLoginWay();
                        break;
                    case "Phone":
                        way = new PhoneLoginWay();
                        break;
                    case "Facebook":
                        way = new FacebookLoginWay();
                        break;
                    case "Line":
                        way = new LineLoginWay();
                        break;
                    case "WeChat":
                        way = new WeChatLoginWay();
                        break;
                    case "Google":
                        way = new GoogleLoginWay();
                        break;
                }
                if (way != null) {
                    WAY_CACHE.put(wayName, way);
                }
            }
        }

        // 未知的登录方式退回到账号登录
        if (way == null) {
            // The recursion ends at once, because "Account" always matches a case in the switch
            // above.
            way = fromName("Account");
        }
        return way;
    }

    /**
     * Maps a stored way name (getWayName) back to its way; unlike fromName, an empty or unknown
     * name gives null.
     */
    public static LoginWay fromValue(String value) {
        LoginWay way = fromName(value);
        // fromName never returns null, so this name check is what turns a fallback instance back
        // into null.
        return way.getWayName().equals(value) ? way : null;
    }

    /**
     * The way of the saved session, or null when no uid and token are saved.
     */
    public static LoginWay getLastLoginWay() {
        Configure configure = Configure.getInstance();
        if (configure.getLastUid() <= 0 || TextUtils.isEmpty(configure.getLastToken())) {
            return null;
        }
        return fromValue(configure.prefs.getString("NCONFIG_LAST_LOGIN_METHOD", ""));
    }

    public LoginPage loginPage;
    public UserHandlerActivity userHandler;
    public UserHandlerActivity activity;
    public TryAnotherWayListener tryAnotherWayListener;

    /**
     * The name saved as the last login method.
     */
    public String getLoginType() {
        return getWayName();
    }

    /**
     * Forgets the credentials this way holds.
     */
    public void logout() {
        // Calling with no arguments relies on each subclass clearing its fields for an unexpected
        // count; the phone and WeChat ways both reset to null.
        setParams();
    }

    /**
     * Drops the screens this way holds and takes it out of the cache, so the next login gets a
     * new instance.
     */
    public void release() {
        WAY_CACHE.remove(getWayName());
        loginPage = null;
        activity = null;
        tryAnotherWayListener = null;
    }

    /**
     * 获取登录方式参数
     */
    public abstract URLParam buildLoginParams();

    /**
     * 获取登录方式对应的账号字符串
     */
    public abstract String getAccount(int uid);

    /**
     * 获取登录方式的名称
     */
    public abstract String getWayName();

    /**
     * 设置登录方式参数
     */
    abstract public void setParams(String... params);

    public abstract LoginWay login(Activity activity, Object... objs);

    public void onResume(){
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 登录发生异常
     */
    public void onLoginError(int code, String msg) {
        if (loginPage != null) {
            AppCompatActivity activity = loginPage.activity;

            activity.findViewById(R.id.loading_layout).setVisibility(View.GONE);
            TipHelper.showText(msg, Toast.LENGTH_LONG);
            NewUserTracker.reset();
            // Detaching the page turns later error or success calls for this attempt into no-ops,
            // so the overlay, toast and tracker reset run once.
            loginPage = null;
        }
    }

    public void onLoginSuccess() {
        if (loginPage != null) {
            // Reporting happens only while a page is attached, so a success after an error for the
            // same attempt is not reported.
            NewUserTracker.report("手机账号登入", "成功登入耗时");
            loginPage = null;
        }
    }
}
