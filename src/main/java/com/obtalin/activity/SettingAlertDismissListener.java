/*
 * Click listener that dismisses the given SettingActivity's current alert dialog, if there is one,
 * and clears the activity's reference to it.
 */
package com.obtalin.activity;

import android.view.View;

public final class SettingAlertDismissListener implements View.OnClickListener {
    public final SettingActivity activity;

    public SettingAlertDismissListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SettingActivity activity = this.activity;
        // Nulled after dismissing so a later click does not dismiss it again.
        if (activity.alertDialog != null) {
            activity.alertDialog.dismiss();
            activity.alertDialog = null;
        }
    }
}
