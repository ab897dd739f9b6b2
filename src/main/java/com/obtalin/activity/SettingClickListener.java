/*
 * Closes the loading dialog on the settings screen on click by calling
 * SettingActivity.dismissLoadingDialog with the activity held since construction.
 */
package com.obtalin.activity;

import android.view.View;

public final class SettingClickListener implements View.OnClickListener {
    public final SettingActivity activity;

    public SettingClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SettingActivity.dismissLoadingDialog(this.activity);
    }
}
