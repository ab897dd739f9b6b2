/*
 * Launch screen that first does one-time housekeeping (a launcher shortcut and a WebView GPU cache
 * wipe), then either runs an upgrade thread or goes straight to continueLaunch. continueLaunch
 * picks the route: an account extra schedules a task after half the delay; a restored session with
 * backToAccount schedules ExitAppRunnable; otherwise, unless other activities already exist,
 * finishRunnable is scheduled. continueLaunch sets fromWeb and activityCount, which FinishRunnable
 * reads later, so it must run before that runnable fires. releaseData cancels a pending
 * finishRunnable.
 */
package com.obtalin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obtalin.AppApplication;
import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.im.IMProtoControler;
import com.obtalin.im.utils.IMFriendsManager;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.AnimationFileManager;
import com.obtalin.manager.LoginManger;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserConfig;
import com.obtalin.model.gson.AccountInfo;
import com.obtalin.util.PreferenceEditors;
import com.obtalin.util.Util;
import com.utils.FileUtils;
import com.utils.LogUtils;
import com.utils.WebUtils;

import java.io.File;
import java.util.AbstractCollection;

public class SplashActivity extends BaseActivity {

    public static final int DEFAULT_CODE = 0;

    public final Handler handler = new Handler();

    public final FinishRunnable finishRunnable = new FinishRunnable();

    /**
     * Milliseconds: the full 2000 ms before finishRunnable or ExitAppRunnable runs, and half of it
     * (1000 ms) before the account task runs.
     */
    public final long delay = 2000;

    /**
     * Size of ActivityManager's activity list, taken in continueLaunch; since counts above 1
     * finish right away, finishRunnable only ever sees 0 or 1.
     */
    public int activityCount;

    public View upgradeLayout;

    public TextView progressText;

    /**
     * True when the launch intent's action is VIEW, meaning it carries a deep link to pass on
     * before finishing.
     */
    public boolean fromWeb;

    public final class FinishRunnable implements Runnable {
        FinishRunnable() {
        }

        @Override
        public final void run() {
            // Tries the stored session again. On success it opens the main screen and finishes
            // this one; on failure it still hands the intent to startActivityFromWeb, which
            // ignores non-VIEW intents, and opens the login screen.
            if (SplashActivity.this.restoreSession()) {
                LogUtils.logPrint("SplashActivity", "isLogined : %d", SplashActivity.this.activityCount);
                ActivityManager.goToMain();
                // With exactly one tracked activity, every other tracked activity below the top is
                // finished before the deep link is handled.
                if (SplashActivity.this.activityCount == 1) {
                    ActivityManager.getInstance().finishActivityWithoutTop();
                    if (SplashActivity.this.fromWeb) {
                        SplashActivity.this.startActivityFromWeb(SplashActivity.this.getIntent());
                        SplashActivity.this.finish();
                        return;
                    }
                    SplashActivity.this.finish();
                } else if (SplashActivity.this.fromWeb) {
                    SplashActivity.this.startActivityFromWeb(SplashActivity.this.getIntent());
                    SplashActivity.this.finish();
                } else {
                    SplashActivity.this.finish();
                }
            } else {
                SplashActivity.this.startActivityFromWeb(SplashActivity.this.getIntent());
                ActivityManager.startActivityOfClass(UserHandlerActivity.class);
                SplashActivity.this.finish();
            }
        }
    }

    /**
     * Queues a PostActivityRunnable with the given flags on this activity's handler, which runs on
     * the thread that created the activity.
     */
    public static void postToHandler(SplashActivity activity, int activityFlags) {
        activity.handler.post(new PostActivityRunnable(activity, activityFlags));
    }

    @Override
    public final void applyContentInsets() {
    }

    /**
     * Both a positive uid and a non-empty token are required; uid 0 returns false without touching
     * AppData. On success the uid and token are copied into AppData and the user's saved config is
     * loaded. The uid is then set on the login and user-info managers, the friend list and
     * animation list are reloaded, the IM connection is re-logged, and true is returned.
     */
    public final boolean restoreSession() {
        int uid = Configure.getInstance().getLastUid();
        String LastToken = Configure.getInstance().getLastToken();
        if (!(uid > 0 & (!TextUtils.isEmpty(LastToken)))) {
            return false;
        }
        AppData mainData = AppData.instance;
        mainData.tokenInfo.uid = uid;
        mainData.tokenInfo.token = LastToken;
        UserConfig config = Configure.getInstance().getUserConfig(uid);
        mainData.userConfig.copyFrom(config);
        LoginManger.getInstance().setLoginUid(uid);
        UserInfoManager.getInstance().setMyUid(uid);
        IMFriendsManager.getInstance().refresh();
        AnimationFileManager.getInstance().loadAnimationList();
        IMProtoControler.getInstance().relogin();
        return true;
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ssplash);
        // The upgrade progress panel is looked up here so the upgrade paths can show it and
        // continueLaunch can hide it.
        View findViewById = findViewById(R.id.data_upgrade_layout);
        this.upgradeLayout = findViewById;
        this.progressText = (TextView) findViewById.findViewById(R.id.tv_progress);
        ((TextView) this.upgradeLayout.findViewById(R.id.title)).setText(R.string.data_upgrade_ing);
        LogUtils.logPrint("SplashActivity", "Sp onActivityCreate:");
        // Screen size is cached for other screens; onWindowFocusChanged retries if this yields
        // zero.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Util.cachedScreenWidth = dm.widthPixels;
        Util.cachedScreenHeight = dm.heightPixels;
        // Install a launcher shortcut only once.
        if (Configure.getInstance().prefs.getBoolean("NCOFING_CREATE_SHORTCUT", true)) {
            // Launcher shortcut broadcast whose target intent relaunches this activity. The flag
            // is cleared right after, so the broadcast is sent at most once while the preferences
            // persist.
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.app_name));
            shortcut.putExtra("duplicate", false);
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setClassName(this, getClass().getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
            shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconRes);
            sendBroadcast(shortcut);
            PreferenceEditors.putBooleanAndApply(Configure.getInstance().prefs, "NCOFING_CREATE_SHORTCUT", false);
        }
        // Clear the WebView GPU cache only once.
        if (Configure.getInstance().prefs.getBoolean("CONFIG_CLEAR_WEB_GPU_CACHE", true)) {
            // Errors are only printed and the flag below is cleared anyway, so a failed wipe is
            // never retried.
            try {
                Context context = AppApplication.getAvalibleContext();
                SharedPreferences sp = context.getSharedPreferences("WebViewChromiumPrefs", Context.MODE_PRIVATE);
                File cacheDir = context.getDir("webview", Context.MODE_PRIVATE);
                sp.edit().clear().apply();
                FileUtils.deleteFile(new File(cacheDir, "GPUCache"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            PreferenceEditors.putBooleanAndApply(Configure.getInstance().prefs, "CONFIG_CLEAR_WEB_GPU_CACHE", false);
        }
        // The flag defaults to true, so on first run DataUpgradeThread starts and initContent does
        // not call continueLaunch itself. Once the flag is false, the scoped-storage check decides
        // between CacheDirUpgradeThread and an immediate continueLaunch.
        if (!Configure.getInstance().prefs.getBoolean("CONFIG_CACHE_DIR_UPGRADE", true)) {
            if (needsScopedStorageUpgrade()) {
                // The thread is expected to call continueLaunch when it finishes.
                this.upgradeLayout.setVisibility(View.VISIBLE);
                new CacheDirUpgradeThread(this).start();
                return;
            }
            continueLaunch();
            return;
        }
        new DataUpgradeThread(this).start();
    }

    @Override
    public final void releaseData() {
        // Removes only finishRunnable, so a released splash cannot route or finish through it
        // afterward.
        this.handler.removeCallbacks(this.finishRunnable);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A splash that is already running still handles a deep link delivered in a new intent.
        startActivityFromWeb(intent);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fills the screen-size cache only if the reading taken during creation produced zero.
        if (Util.cachedScreenWidth <= 0 || Util.cachedScreenHeight <= 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            Util.cachedScreenWidth = dm.widthPixels;
            Util.cachedScreenHeight = dm.heightPixels;
        }
    }

    public final boolean needsScopedStorageUpgrade() {
        // All four must hold: API level Q or higher, legacy external storage still in effect,
        // WRITE_EXTERNAL_STORAGE granted, and the scoped-storage flag not yet cleared (default
        // true).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Environment.isExternalStorageLegacy() && !(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) && Configure.getInstance().prefs.getBoolean("CONFIG_SCOPED_STORAGE_UPGRADE", true);
    }

    public final void continueLaunch() {
        this.upgradeLayout.setVisibility(View.GONE);
        Intent intent = getIntent();
        this.fromWeb = "android.intent.action.VIEW".equals(intent.getAction());
        // An account extra takes priority over session restore and is handed to
        // DelayedTaskRunnable with code 0 after 1000 ms.
        AccountInfo info = (AccountInfo) intent.getParcelableExtra("account");
        if (info != null) {
            this.handler.postDelayed(new DelayedTaskRunnable(0, this, info), this.delay / 2);
        } else if (!restoreSession() || !intent.getBooleanExtra("backToAccount", false)) {
            AbstractCollection activities = ActivityManager.getInstance().activities;
            this.activityCount = activities != null ? activities.size() : 0;
            // With more than one tracked activity the app is already running, so any deep link is
            // passed on and the splash closes without waiting.
            if (this.activityCount > 1) {
                if (this.fromWeb) {
                    startActivityFromWeb(getIntent());
                }
                finish();
                return;
            }
            this.handler.postDelayed(this.finishRunnable, this.delay);
        } else {
            LogUtils.logPrint("SplashActivity", "startMainActivity:");
            this.handler.postDelayed(new ExitAppRunnable(), this.delay);
        }
    }

    public final void startActivityFromWeb(Intent intent) {
        // Only VIEW intents have their data URI passed to WebUtils.handleDeepLink; the log line is
        // written for every intent.
        if ("android.intent.action.VIEW".equals(intent.getAction())) {
            WebUtils.handleDeepLink(intent.getData(), this);
        }
        LogUtils.logPrint("SplashActivity", "startActivityFromWeb");
    }
}
