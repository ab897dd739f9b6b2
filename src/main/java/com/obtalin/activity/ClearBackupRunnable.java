/*
 * Clears the backup on the thread that runs it, then on the UI thread blanks the shown backup time
 * if that worked, shows a notice and closes the settings screen's loading dialog.
 */
package com.obtalin.activity;

import android.widget.TextView;
import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.util.BackupManager;
import com.obtalin.util.TipHelper;

public final class ClearBackupRunnable implements Runnable {
    public final SettingActivity activity;

    public ClearBackupRunnable(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final SettingActivity activity = this.activity;
        // Runs off the UI thread; the views are touched only inside runOnUiThread.
        final boolean success = BackupManager.clearBackup(activity);
        // The result is held in a final local so the inner runnable can read it after the hop to
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SettingActivity activity = ClearBackupRunnable.this.activity;
                // The backup time is cleared only on success, but "done" is shown and the dialog
                // closed either way.
                if (success) {
                    ((TextView) activity.findViewById(R.id.tv_backup_time)).setText("");
                }
                TipHelper.showStringRes(R.string.done, Toast.LENGTH_SHORT);
                SettingActivity.dismissLoadingDialog(activity);
            }
        });
    }
}
