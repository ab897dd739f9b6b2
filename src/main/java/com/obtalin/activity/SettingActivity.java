/*
 * Settings screen that links each settings row to a click handler in onClick. Most rows open
 * another screen through ActivityManager or startActivity; backup, restore, cache clearing and
 * battery help show dialogs whose listeners receive this activity. initContent binds the rows,
 * hides the backup and restore rows on Android 10 and later, shows the last backup time and the
 * font-size dot, then starts SettingInitTask on a background thread. The loadingDialog and
 * alertDialog fields hold the dialogs currently shown so listeners and tasks can reach them, and
 * dismissLoadingDialog closes and clears the loading one.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalin.AppApplication;
import com.obtalin.AppCacheDir;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.AlertLoadingDialog;
import com.obtalin.manager.ActivityManager;
import com.obtalin.singer.StatusSettingActivity;
import com.obtalin.util.Alert;
import com.obtalin.util.BackupManager;
import com.obtalin.util.MutilClickCountTracker;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SettingActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Holds the tap count and the start time of the current window for the five-tap action-bar
     * gesture in onClick.
     */
    public final MutilClickCountTracker clickCountTracker = new MutilClickCountTracker();
    /**
     * Loading dialog shown while a restore runs; set in onClick and cleared through
     * dismissLoadingDialog.
     */
    public AlertLoadingDialog loadingDialog = null;
    /**
     * Most recent confirmation dialog, replaced each time backup or clear-cache is tapped.
     */
    public AlertDialog alertDialog = null;
    public View fontSizeDotView;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        ((TextView) findViewById(R.id.action_title)).setText(R.string.setting);
        findViewById(R.id.setting_about_us).setOnClickListener(this);
        findViewById(R.id.setting_clear_cache).setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_secret).setOnClickListener(this);
        findViewById(R.id.setting_flow).setOnClickListener(this);
        findViewById(R.id.setting_dark_mode).setOnClickListener(this);
        findViewById(R.id.setting_font_size).setOnClickListener(this);
        findViewById(R.id.setting_backup).setOnClickListener(this);
        findViewById(R.id.setting_recover).setOnClickListener(this);
        findViewById(R.id.setting_keep_alive).setOnClickListener(this);
        // On API 29 and later both rows and their divider lines are hidden, so their listeners
        // above cannot be reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            findViewById(R.id.setting_backup).setVisibility(View.GONE);
            findViewById(R.id.setting_backup_line).setVisibility(View.GONE);
            findViewById(R.id.setting_recover).setVisibility(View.GONE);
            findViewById(R.id.setting_recover_line).setVisibility(View.GONE);
        }
        findViewById(R.id.setting_battery).setOnClickListener(this);
        // Fills the backup-time label before the screen shows; if no non-empty backup file exists,
        // the label keeps its layout text.
        showBackupTime();
        findViewById(R.id.setting_notification).setOnClickListener(this);
        findViewById(R.id.setting_video_cache).setOnClickListener(this);
        findViewById(R.id.setting_other).setOnClickListener(this);
        findViewById(R.id.action_bar).setOnClickListener(this);
        findViewById(R.id.setting_my_account).setOnClickListener(this);
        findViewById(R.id.setting_teaching).setOnClickListener(this);
        findViewById(R.id.setting_person_status).setOnClickListener(this);
        findViewById(R.id.setting_black_list).setOnClickListener(this);

        findViewById(R.id.setting_wallet).setOnClickListener(this);
        findViewById(R.id.setting_sound).setOnClickListener(this);

        fontSizeDotView = findViewById(R.id.font_size_dot);
        // The dot appears while the flag has never been stored, since true is the default, and it
        // is switched off on the first font-size tap.
        if (Configure.getInstance().isDotsShown("font_size_dot", true)) {
            fontSizeDotView.setVisibility(View.VISIBLE);
        }
        // Started last, after every view and listener is bound; the task receives this activity.
        new Thread(new SettingInitTask(this)).start();
    }

    @Override
    public final void initApp() {
        AppApplication.resetLoginSession();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.action_bar) {
            MutilClickCountTracker tracker = this.clickCountTracker;
            // Trace: taps at 0, 1, 2, 2.5 and 2.9 seconds count 1 to 5, and the fifth opens
            // DebugActivity. A tap more than 3000 ms after the window start resets time and count,
            // so it counts as 1 with lastClickTime left at 0; the following tap starts a new
            // window and counts as 2.
            if (tracker.lastClickTime == 0L) {
                tracker.lastClickTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - tracker.lastClickTime > 3000L) {
                // 超过 3 秒重新计数
                tracker.lastClickTime = 0L;
                tracker.clickCount = 0;
            }
            LogUtils.debug("LongClickCountTracker", "count:%d | %d", tracker.clickCount, 5);
            // The count is not reset on reaching five, so each further tap inside the same window
            // opens DebugActivity again.
            if (++tracker.clickCount >= 5) {
                startActivity(new Intent(this, DebugActivity.class));
            }
        }
        else if (v.getId() == R.id.setting_dark_mode) {
            startActivity(new Intent(this, DarkModeSettingActivity.class));
        }


        // Second, separate chain: an id already handled above matches none of these branches and
        // passes through with no effect.
        if (v.getId() == R.id.setting_flow) {
            ActivityManager.startActivityOfClass(FlowSetting.class);
        }
        else if (v.getId() == R.id.setting_font_size) {
            // The dot is hidden and false is stored only while it is visible, so the preference is
            // written once.
            if (fontSizeDotView.isShown()) {
                fontSizeDotView.setVisibility(View.GONE);
                Configure.getInstance().setDotsShown("font_size_dot", false);
            }
            ActivityManager.startActivityOfClass(FontSizeSettingsActivity.class);
        } else if (v.getId() == R.id.setting_notification) {
            ActivityManager.startActivityOfClass(MessageSetting.class);
        } else if (v.getId() == R.id.setting_video_cache) {
            ActivityManager.startActivityOfClass(CacheSetting.class);
        } else if (v.getId() == R.id.setting_other) {
            ActivityManager.startActivityOfClass(OtherSetting.class);
        }
        else if (v.getId() == R.id.setting_my_account) {
            ActivityManager.startActivityOfClass(MyAccount.class);
        } else if (v.getId() == R.id.setting_black_list) {
            ActivityManager.startActivityOfClass(BlackListActivity.class);
        } else if (v.getId() == R.id.setting_wallet) {
            ActivityManager.startActivityOfClass(WalletSettingActivity.class);
        } else if (v.getId() == R.id.setting_sound) {
            ActivityManager.startActivityOfClass(SoundSettingActivity.class);
        } else if (v.getId() == R.id.setting_backup) {
            // Both listeners receive this activity, and the dialog is kept in alertDialog.
            alertDialog = Alert.showAlertWithCancel(R.string.backup_title, R.string.backup_content, R.string.ok,
                    new BackupConfirmListener(this), new BackupCancelListener(this));
        } else if (v.getId() == R.id.setting_recover) {
            String path = BackupManager.getBackupFilePath();
            // With no backup path there is nothing to restore, so a short toast is shown and no
            // dialog or thread is started.
            if (TextUtils.isEmpty(path)) {
                TipHelper.showStringRes(R.string.backup_not_found, Toast.LENGTH_SHORT);
                return;
            }
            // The loading dialog goes up before RecoverTask starts, so the task can close it later
            // through dismissLoadingDialog.
            loadingDialog = Alert.showLoadingIconDialog(this, getString(R.string.recover), new SettingClickListener(this));
            new Thread(new RecoverTask(this)).start();
        } else if (v.getId() == R.id.setting_person_status) {
           ActivityManager.startActivityOfClass(StatusSettingActivity.class);
        } else if (v.getId() == R.id.setting_clear_cache) {
            alertDialog = Alert.showAlertWithCancel(R.string.title_tip, R.string.sure_clear_cache, R.string.ok,
                    new ClearCacheClickListener(this), new SettingAlertDismissListener(this));
        } else if (v.getId() == R.id.setting_feedback) {
            startActivity(new Intent(this, FeedBackActivity.class));
        } else if (v.getId() == R.id.setting_secret) {
            ActivityManager.startActivityOfClass(SecretActivity.class);
        } else if (v.getId() == R.id.setting_about_us) {
            ActivityManager.startActivityOfClass(AboutActivity.class);
       }else if (v.getId() == R.id.setting_teaching) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("ACTION_WEBVIEW_TITLE", getString(R.string.teaching));
            intent.putExtra("ACTION_WEBVIEW_URL", "https://help.example/faq/");
            startActivity(intent);
        } else if (v.getId() == R.id.setting_battery) {
            Alert.Builder builder = new Alert.Builder(this);
            builder.setMessage(R.string.tip_help_battery_optimization);
            builder.setPositiveText(R.string.go_to_battery_optimization);
            builder.cancelClickListener = new BatteryOptimizationListener(this);
            builder.show();
        } else if (v.getId() == R.id.setting_keep_alive) {
            ActivityManager.startActivityOfClass(KeepAliveSettingActivity.class);
        }
    }

    /**
     * 显示上次恢复备份时间
     */
    public final void showBackupTime() {
        // The path is the .backup subfolder of the external files directory plus backup.db; a
        // missing or empty file becomes null so the block below is skipped.
        String path = AppCacheDir.ensureSubDir(AppCacheDir.externalFilesDir, ".backup") + "backup.db";
        File file = new File(path);
        if (!file.exists() || file.length() <= 0) {
            file = null;
        }
        if (null != file && file.exists() && file.length() > 0) {
            TextView tvBackupTime = findViewById(R.id.tv_backup_time);
            Calendar calendar = Calendar.getInstance();
            long timestamp = file.lastModified();
            // The modification time is shown with a 24-hour pattern in the device's default time
            // zone and inserted into the backup_time string.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            calendar.setTimeInMillis(timestamp);
            String showTime = format.format(calendar.getTime());
            tvBackupTime.setText(getString(R.string.backup_time, showTime));
        }
    }

    /**
     * Static so tasks and listeners holding the activity can close the dialog; nulling the field
     * makes a second call do nothing.
     */
    public static void dismissLoadingDialog(SettingActivity activity) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismissAllowingStateLoss();
            activity.loadingDialog = null;
        }
    }
}
