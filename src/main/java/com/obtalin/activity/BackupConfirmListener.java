/*
 * Runs the backup confirmation in order: closes and forgets the question dialog, stores a new
 * loading dialog on the activity, then starts BackupRunnable on a new, unnamed thread.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.R;
import com.obtalin.util.Alert;

/**
 * Confirms the backup: closes the question, shows the loading dialog and copies the song tables on a
 * background thread.
 */
public final class BackupConfirmListener implements View.OnClickListener {
    public final SettingActivity activity;

    public BackupConfirmListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The dialog may already be gone, hence the null check. The field is cleared so a later
        // tap does not dismiss it twice.
        if (activity.alertDialog != null) {
            activity.alertDialog.dismiss();
            activity.alertDialog = null;
        }
        activity.loadingDialog = Alert.showLoadingIconDialog(activity, activity.getString(R.string.backup_title), new DismissLoadingClickListener(activity));
        // The thread starts only after loadingDialog is assigned on the activity.
        new Thread(new BackupRunnable(activity)).start();
    }
}
