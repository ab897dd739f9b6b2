/*
 * Login screen that shows one button per login method enabled in BuildConfig and starts the chosen
 * LoginWay. initContent records this instance in LifeCycle.liveInstances by hash code and
 * registers it on EventBus; releaseData undoes both. The active LoginWay is kept in a field so
 * activity results can be forwarded to it. Login progress arrives as EventData on the main thread:
 * type 2001 shows a loading dialog, 2002 reports the third-party result, and 2028 closes the login
 * flow.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.braderix.login.LoginHelper;
import com.braderix.login.LoginWay;
import com.braderix.login.ThirdPartLoginWay;
import com.obtalin.BuildConfig;
import com.obtalin.LifeCycle;
import com.obtalin.R;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.event.EventData;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.util.Alert;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.PermissionUtils;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;

public class UserHandlerActivity extends BaseActivity implements View.OnClickListener, LoginWay.TryAnotherWayListener {

    public AlertLoadingDialog loadingDialog = null;

    /**
     * Read from the FOR_ADD_ACCOUNT extra; stays false when there is no intent or no extra.
     */
    public boolean forAddAccount = false;

    public LoginWay loginWay;

    @Override
    public final boolean handleBackPressed() {
        if (!this.forAddAccount) {
            ActivityManager.getInstance().popAllActivity();
            return false;
        }
        return false;
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        HashMap<Integer, String> hashMap = LifeCycle.liveInstances;
        int LifeHash = hashCode();
        // Keyed by hashCode so releaseData can remove the same entry.
        LifeCycle.liveInstances.put(LifeHash, "UserHandlerActivity");
        LogUtils.logInfo("UserHandlerActivity", "onCreate");
        Intent intent = getIntent();
        if (intent != null) {
            this.forAddAccount = intent.getBooleanExtra("FOR_ADD_ACCOUNT", false);
        }
        setContentView(R.layout.activity_user_handler);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Util.cachedScreenWidth = dm.widthPixels;
        Util.cachedScreenHeight = dm.heightPixels;
        EventBus.getDefault().register(this);
        // Below API level Q, storage write permission is requested with request code 3 and no
        // callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            PermissionUtils.checkAndRequestPermissions(this, 3, null, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        findViewById(R.id.privacy_link).setOnClickListener(this);
        ViewGroup btnGroup = (ViewGroup) findViewById(R.id.btn_login_layout);
        HashSet<String> enabledMethods = new HashSet<>();
        // Only the first four LOGIN_METHODS entries are read; the array must have at least four,
        // and later entries are ignored.
        for (int i = 0; i < 4; i++) {
            enabledMethods.add(BuildConfig.LOGIN_METHODS[i]);
        }
        // Show only the login buttons whose tag names an enabled login method.
        int count = btnGroup.getChildCount();
        int index = 0;
        while (true) {
            int i = count;
            if (index < i) {
                View view = btnGroup.getChildAt(index);
                Object tag = view.getTag();
                if (tag instanceof String) {
                    String tagName = (String) tag;
                    if (enabledMethods.contains(tagName)) {
                        view.setOnClickListener(this);
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    view.setVisibility(View.GONE);
                }
                index++;
                count = i;
            } else {
                // Called once every child has been checked.
                enableBackCallback();
                return;
            }
        }
    }

    @Override
    public final void releaseData() {
        HashMap<Integer, String> hashMap = LifeCycle.liveInstances;
        int hashCode = hashCode();
        LifeCycle.liveInstances.remove(Integer.valueOf(hashCode));
        EventBus.getDefault().unregister(this);
        LogUtils.logDebug("UserHandlerActivity", "gc");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null until a login button has been tapped, in which case the result is not forwarded.
        LoginWay loginWay = this.loginWay;
        if (loginWay != null) {
            loginWay.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.privacy_link) {
            IntentHelper.openWebView(ResUtils.getString(R.string.user_agreement), "https://www.site.example/privacy.html");
        } else if (i == R.id.btn_line) {
            // The field holds whatever login returns, not the LoginWay from fromName.
            this.loginWay = LoginWay.fromName("Line").login(this);
            NewUserTracker.onLoginStarted();
        } else if (i == R.id.btn_fb) {
            // Only Facebook gets this activity as its try-another-way listener and host activity
            // before login starts.
            LoginWay fromName = LoginWay.fromName("Facebook");
            this.loginWay = fromName;
            fromName.tryAnotherWayListener = this;
            fromName.activity = this;
            fromName.login(this);
            NewUserTracker.onLoginStarted();
        } else if (i == R.id.btn_google) {
            this.loginWay = LoginWay.fromName("Google");
            this.loginWay.login(this);
            NewUserTracker.onLoginStarted();
        } else if (i == R.id.btn_wechat) {
            this.loginWay = LoginWay.fromName("WeChat");
            this.loginWay.login(this);
            NewUserTracker.onLoginStarted();
        } else if (i == R.id.btn_account) {
            this.loginWay = LoginWay.fromName("Account");
            this.loginWay.login(this);
            NewUserTracker.onLoginStarted();
        }
    }

    /**
     * For types 2002 and 2028 the data must be an Integer, or the casts below throw.
     */
    public void onEventMainThread(EventData event) {
        int type = event.type;
        Object data = event.data;
        if (2001 == type) {
            this.loadingDialog = Alert.showLoadingIconDialog(this, getString(R.string.loginning), null);
        } else if (2002 == type) {
            if (event.extra instanceof ThirdPartLoginWay) {
                // Data 1 means success: LoginHelper finishes or reports, and the loading dialog is
                // left as it is.
                if (((Integer) data).intValue() == 1) {
                    LoginHelper.finishOrReport(this, this.loginWay);
                    return;
                }
                AlertLoadingDialog alertLoadingDialog = this.loadingDialog;
                if (alertLoadingDialog != null) {
                    alertLoadingDialog.dismissAllowingStateLoss();
                    // Cleared so a later failure event does not dismiss the same dialog again.
                    this.loadingDialog = null;
                }
                LoginHelper.showLoginFailed(this);
                return;
            }
            // A 2002 event whose extra is not a ThirdPartLoginWay simply closes this screen.
            finish();
        } else if (2028 == type && ((Integer) data).intValue() == 1) {
            // Data 1 on a 2028 event closes every tracked activity below the top, then this one.
            ActivityManager.getInstance().finishActivityWithoutTop();
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        LogUtils.logInfo("UserHandlerActivity", "onResume");
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Retries the screen-size cache only when the reading taken in initContent gave zero.
        if (Util.cachedScreenWidth <= 0 || Util.cachedScreenHeight <= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            Util.cachedScreenWidth = dm.widthPixels;
            Util.cachedScreenHeight = dm.heightPixels;
        }
    }

    @Override
    public final void applyContentInsets() {
    }
}
