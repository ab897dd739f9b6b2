/*
 * Click handler that closes the settings screen's alert dialog, if one is held, and drops the
 * reference.
 */
package com.obtalin.activity;

import android.view.View;

public final class BackupCancelListener implements View.OnClickListener {
    public final SettingActivity activity;

    public BackupCancelListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.alertDialog != null) {
            activity.alertDialog.dismiss();
            // Nulling the field lets later code treat null as meaning that no dialog is open.
            activity.alertDialog = null;
        }
    }
}
