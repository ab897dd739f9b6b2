/*
 * Base activity for the app's screens. It applies a stored text scale, keeps itself in
 * ActivityManager.activities, and enables edge-to-edge drawing. It caches window insets and passes
 * them to registered listeners, and it routes back presses through handleBackPressed. onCreate
 * runs in a fixed order: app init, registration, edge-to-edge, helper and a disabled back
 * callback, state restore, super.onCreate, the subclass initContent, then the action bar wiring,
 * insets and ticket dialogs. onDestroy reverses this by releasing subclass data, unregistering,
 * disposing subscriptions and dropping saved state. Subclasses plug in through initContent,
 * prepareSavedState, saveState, releaseData and handleBackPressed.
 */
package com.obtalin.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.SystemBarStyle;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.braderix.instancestate.InstanceStateManager;
import com.obtalin.AppApplication;
import com.obtalin.AppCacheDir;
import com.obtalin.AppData;
import com.obtalin.AppFontManager;
import com.obtalin.BaseHelper;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.event.EventData;
import com.obtalin.family.utils.LifeCycleListener;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserConfig;
import com.obtalin.model.UserInfo;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.OnActivityResultListener;
import com.obtalin.util.PermissionUtils;
import com.obtalin.util.TimeLogger;
import com.obtalin.util.UiUtils;
import com.utils.LogUtils;
import com.utils.WebUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.CopyOnWriteArrayList;

import runnables.RecoveryBackupTask;

public abstract class BaseActivity extends AppCompatActivity implements LifeCycleListener, OnApplyWindowInsetsListener {
    public final String tag;
    public boolean destroyed = false;

    public static final int NONE = 0;

    /**
     * Created on first addInsetsListener; each entry gets every insets dispatch from the content
     * view.
     */
    public CopyOnWriteArrayList<OnApplyWindowInsetsListener> insetsListeners;
    /**
     * A copy of the latest insets, replayed to listeners that are added after the first dispatch.
     */
    public WindowInsetsCompat lastInsets;

    /**
     * Created in onCreate, so addDisposable and addActivityResultListener must not be called
     * before then.
     */
    public BaseHelper helper;

    /**
     * Created disabled in onCreate; only enableBackCallback turns it on.
     */
    public BackCallback backCallback;

    public BaseActivity() {
        this.tag = getClass().getSimpleName();
    }

    /**
     * Returns null and sets no listener when the id is not in the layout. The cast is unchecked,
     * so a wrong T fails where the caller uses the result.
     */
    public final <T extends View> T bindClick(int viewId, View.OnClickListener listener) {
        View v = findViewById(viewId);
        if (v != null) {
            v.setOnClickListener(listener);
        }
        return (T) v;
    }

    public final void addDisposable(Disposable disposable) {
        if (helper.disposables == null) {
            helper.disposables = new CompositeDisposable();
        }
        // Every subscription added here is disposed in onDestroy.
        helper.disposables.add(disposable);
    }

    public final void addActivityResultListener(OnActivityResultListener listener) {
        if (helper.activityResultListeners == null) {
            helper.activityResultListeners = new CopyOnWriteArrayList<>();
        }
        // The same listener is never added twice; the list is cleared in onDestroy.
        if (!helper.activityResultListeners.contains(listener)) {
            helper.activityResultListeners.add(listener);
        }
    }

    @Override
    @CallSuper
    public final void attachBaseContext(Context base) {
        // App init runs here, before onCreate, because the font manager below may need it.
        if (base.getApplicationContext() instanceof Application)
            AppApplication.initApp((Application) base.getApplicationContext());
        // Above N the scale goes into a new configuration context. Getting it right here covers
        // every resource loaded through this context.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N) {
            AppFontManager tsm = AppFontManager.getInstance();
            if (tsm != null) {
                Configuration configuration = new Configuration(base.getResources().getConfiguration());
                // The first call records the system font scale as the base; later calls keep it.
                if (tsm.textScale <= 0.0F) {
                    tsm.textScale = configuration.fontScale;
                }
                // The effective scale is the saved user factor times the system base. For example,
                // 1.2 × 1.15 gives 1.38.
                float realFontScale = tsm.savedTextScale * tsm.textScale;

                // The base context is replaced only when the scale differs; otherwise the plain
                // context is attached below.
                if (configuration.fontScale != realFontScale) {
                    configuration.fontScale = realFontScale;
                    super.attachBaseContext(base.createConfigurationContext(configuration));
                    return;
                }
            }
        }

        super.attachBaseContext(base);
    }

    @Override
    public final Resources getResources() {
        Resources res = super.getResources();
        // On N and below the scale is instead written into the existing Resources on every call.
        // The computation matches attachBaseContext.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N) {
            AppFontManager tsm = AppFontManager.getInstance();
            if (tsm != null) {
                Configuration configuration = res.getConfiguration();
                if (tsm.textScale <= 0.0F) {
                    tsm.textScale = configuration.fontScale;
                }
                float realFontScale = tsm.savedTextScale * tsm.textScale;

                if (configuration.fontScale != realFontScale) {
                    configuration.fontScale = realFontScale;

                    res.updateConfiguration(configuration, res.getDisplayMetrics());
                }
            }

        }

        return res;
    }


    public final View getContentView() {
        ViewGroup contentLayout = findViewById(android.R.id.content);
        // This is the root view of the layout the subclass set; it is null if nothing has been set
        // yet.
        return contentLayout.getChildAt(0);
    }

    @NonNull
    public final RequestManager getRequestManager() {
        return Glide.with(this);
    }

    @Override
    @CallSuper
    public final void onCreate(Bundle savedInstanceState) {

        LogUtils.debug(tag, "onCreate");
        TimeLogger logger = new TimeLogger();
        logger.tag = "TimeLogger_" + tag + ",onCreate";
        logger.startTime = System.currentTimeMillis();

        AppApplication.initApp(this.getApplication());
        ActivityManager.getInstance();
        LogUtils.debug("ActivityManager", "pushActivity,%s", getClass().getSimpleName());
        // Removed again in onDestroy, so the list holds only activities that have not been
        // destroyed.
        ActivityManager.activities.add(this);

        setupEdgeToEdge();

        helper = new BaseHelper();
        backCallback = new BackCallback(false);

        // The bundle may be swapped for one kept by InstanceStateManager. initContent receives
        // this restored bundle.
        savedInstanceState = InstanceStateManager.getInstance().restoreState(BaseActivity.this, savedInstanceState);

        // Only super.onCreate sees the output of prepareSavedState; by default that is the same
        // bundle.
        super.onCreate(prepareSavedState(savedInstanceState));
        // Registered against this lifecycle owner, but it stays inactive until enableBackCallback.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        // Subclasses set their layout here, so the view lookups and inset setup below must run
        // afterwards.
        initContent(savedInstanceState);

        View actionBack = findViewById(R.id.action_back);
        if (null != actionBack) {
            actionBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The title-bar back button follows the same rule as the system back: finish
                    // unless handleBackPressed consumes it.
                    if (!handleBackPressed())
                        finish();
                }
            });
        }
        applyActionBarInsets();
        applyContentInsets();

        UserInfo userInfo = UserInfoManager.getInstance().getMyInfo();
        if (userInfo != null) {
            // A count of 2 shows a non-cancelable warning with a report hint. A count of 3 shows a
            // non-cancelable logout prompt. Any other value shows nothing.
            switch (userInfo.ticketCount) {
                case 2:
                    final AlertDialog dialog2 = AlertDialog.newInstance(getString(R.string.warning), getString(R.string.report_hint), getString(R.string.ok), getString(R.string.cancel), true);
                    dialog2.setCancelable(false);
                    dialog2.setConfirmListener(new DialogDismissListener(dialog2, userInfo));
                    dialog2.show(BaseActivity.this.getSupportFragmentManager(), null);
                    break;
                case 3:
                    final AlertDialog dialog3 = AlertDialog.newInstance(
                            getString(R.string.warning),
                            getString(R.string.server_error_205048),
                            getString(R.string.logout),
                            getString(R.string.cancel), true);
                    dialog3.setCancelable(false);
                    dialog3.setConfirmListener(new ExitConfirmListener(this, dialog3));
                    dialog3.show(this.getSupportFragmentManager(), null);
                    break;
            }
        }


        // Attached last, after the content exists. From then on every dispatch refreshes
        // lastInsets and reaches insetsListeners.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), this);
        logger.logUseTime();
    }

    /**
     * The hook returns its input, so by default super.onCreate gets the restored bundle unchanged.
     */
    public Bundle prepareSavedState(Bundle state) {
        return state;
    }

    public void setupEdgeToEdge() {
        // Both bars are transparent. The navigation bar style is chosen from the night-mode bit of
        // the current configuration.
        EdgeToEdge.enable(
                this,
                SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT, resources -> isInDarkMode(resources)),
                isInDarkMode(getResources()) ? SystemBarStyle.dark(Color.TRANSPARENT) : SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT));
    }

    private static boolean isInDarkMode(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public void initContent(Bundle savedInstanceState) {

    }

    @Override
    @NonNull
    public final WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        LogUtils.info(tag, "onApplyWindowInsets A navigationInsets:" + insets.getInsets(WindowInsetsCompat.Type.navigationBars()));
        // A copy is cached so addInsetsListener can replay it later. The insets are returned
        // unconsumed, so child views still receive them.
        this.lastInsets = new WindowInsetsCompat(insets);
        CopyOnWriteArrayList<OnApplyWindowInsetsListener> list = insetsListeners;

        if (list != null) {
            for (OnApplyWindowInsetsListener listener : list) {
                listener.onApplyWindowInsets(v, insets);
            }
        }

        return insets;
    }

    public final void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) AppApplication.getAvalibleContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null EditText or a missing input method service makes this do nothing.
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * By default back is never consumed, so both back paths finish the activity.
     */
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    @CallSuper
    public void onResume() {
        LogUtils.debug(tag, "onResume");
        super.onResume();
    }

    @Override
    @CallSuper
    public void onPause() {
        LogUtils.debug(tag, "onPause");
        super.onPause();
    }

    @Override
    @CallSuper
    public void onStop() {
        LogUtils.debug(tag, "onStop");
        super.onStop();
    }

    @Override
    public void onStart() {
        LogUtils.debug(tag, "onStart");
        super.onStart();
    }

    @Override
    @CallSuper
    public final void onDestroy() {
        LogUtils.debug(tag, "onDestroy");
        // Set first, so isActive already reports false while releaseData and the cleanup below
        // run.
        destroyed = true;

        releaseData();

        ActivityManager.getInstance();
        LogUtils.debug("ActivityManager", "popActivity,%s", getClass().getSimpleName());
        ActivityManager.activities.remove(this);

        CompositeDisposable disposables = helper.disposables;
        if (disposables != null) {
            try {
                // A failure while disposing is only printed, so the rest of the teardown still
                // runs.
                disposables.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
            helper.disposables = null;
        }
        CopyOnWriteArrayList<OnActivityResultListener> resultListeners = helper.activityResultListeners;
        if (resultListeners != null) {
            resultListeners.clear();
        }

        super.onDestroy();
        InstanceStateManager isd = InstanceStateManager.getInstance();
        // After super.onDestroy, the state kept under this activity's key is dropped unless the
        // manager is disabled.
        if (!isd.isDisabled) {
            String savedInstanceKey = isd.activityUuids.remove(this);
            if (savedInstanceKey != null) {
                isd.removeState(savedInstanceKey);
            }
        }
        LogUtils.flushLog();
    }

    @Override
    @CallSuper
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Subclass data goes into outState before InstanceStateManager saves it, so the manager
        // stores it too.
        saveState(outState);
        InstanceStateManager isd = InstanceStateManager.getInstance();
        isd.saveState(this, outState);
    }

    public void saveState(Bundle outState) {

    }

    @Override
    public final void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        int flags = getWindow().getAttributes().flags;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes into the custom action_title view instead of the platform title; if that
        // view is absent, nothing happens.
        TextView tv_title = (TextView) findViewById(R.id.action_title);
        if (tv_title != null)
            tv_title.setText(title);
    }

    @Override
    public final void setTitle(@StringRes int titleId) {
        setTitle(getText(titleId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result for request 129 refreshes the user info. Every result is then
        // dispatched to the registered result listeners.
        if (129 == requestCode && Activity.RESULT_OK == resultCode) {
            UserInfoManager.getInstance().updateMyInfo();
        }

        helper.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 3 is the one requestStoragePermission uses. Only the first permission's
        // grant is checked.
        if (requestCode == 3) {
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //授权成功
                EventBus.getDefault().post(new EventData(1055, null));
                LogUtils.debug(tag, "B_PERMISSION_SUCCESS");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Below Q the recovery task runs once on a background thread, unless the
                    // has_recovery preference is already true.
                    if (!Configure.getInstance().prefs.getBoolean("has_recovery", false)) {
                        LogUtils.info("BackupManager", "recovery");
                        new Thread(new RecoveryBackupTask(BaseActivity.this, 3)).start();
                    }
                }
            }
        }
        // This runs for every request code: any granted read or write storage permission refreshes
        // the external file directory.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                String perm = permissions[i];
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(perm)) {
                    AppCacheDir.updateExternalFileDir(this);
                }
            }
        }
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public void releaseData() {

    }

    public void applyContentInsets() {
        View contentView = getContentView();
        if (contentView != null) {
            UiUtils.applyInsetPadding(contentView);
        }
    }

    public void applyActionBarInsets() {
        View actionBar = findViewById(R.id.action_bar);
        if (actionBar != null)
            UiUtils.applyInsetPaddingMode(actionBar);
    }

    public final void requestStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // When a rationale is due, the request waits until the user taps OK in the explanation
            // dialog. Both paths use code 3.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.permission_storage)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                        ActivityCompat.requestPermissions(BaseActivity.this, permissions, 3);
                    }
                }).show();
            } else {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(this, permissions, 3);
            }
        } else {
            LogUtils.info(tag, "Permission WRITE_EXTERNAL_STORAGE is not needed for sdk higher than 29");
        }
    }

    @Override
    public final boolean isActive() {
        return !destroyed;
    }

    public final void addInsetsListener(OnApplyWindowInsetsListener listener) {
        if (insetsListeners == null) {
            insetsListeners = new CopyOnWriteArrayList<>();
            insetsListeners.add(listener);
        } else if (!insetsListeners.contains(listener)) {
            insetsListeners.add(listener);
        }

        if (lastInsets != null) {
            LogUtils.info(tag, "onApplyWindowInsets B navigationInsets:" + lastInsets.getInsets(WindowInsetsCompat.Type.navigationBars()));
            // A listener added after the first dispatch gets the cached insets at once, using the
            // content view as its target.
            listener.onApplyWindowInsets(findViewById(android.R.id.content), lastInsets);
        }
    }

    public void initApp() {
        AppApplication.resetLoginSession();
    }

    public final void openRecharge() {
        UserConfig userConfig = AppData.instance.userConfig;
        String payUrl = "sampleapp://shop.example/purchase";
        // A non-empty payUrl from the user config replaces the default deep link.
        if (!TextUtils.isEmpty(userConfig.payUrl)) {
            payUrl = userConfig.payUrl;
        }

        if (TextUtils.isEmpty(payUrl)) {
            payUrl = "sampleapp://shop.example/purchase";
        }

        // The URL is tried as a deep link first; only if that fails is it opened in a web view
        // titled with the recharge string.
        if (!WebUtils.handleDeepLink(Uri.parse(payUrl), this)) {
            IntentHelper.openWebView(getString(R.string.wallet_recharge), payUrl);
        }
    }

    public final void enableBackCallback() {
        if (backCallback != null) {
            backCallback.setEnabled(true);
        }
    }

    /**
     * While enabled, it handles system back presses: handleBackPressed decides first, and the
     * activity finishes when that returns false.
     */
    public class BackCallback extends OnBackPressedCallback {
        public BackCallback(boolean enabled) {
            super(enabled);
        }

        @Override
        public void handleOnBackPressed() {
            LogUtils.debug(tag, "handleOnBackPressed");
            if (!handleBackPressed()) {
                finish();
            }
        }
    }
}
