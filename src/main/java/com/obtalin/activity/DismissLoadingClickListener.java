/*
 * Click handler that dismisses the settings screen's loading dialog through SettingActivity's
 * static helper.
 */
package com.obtalin.activity;

import android.view.View;

public final class DismissLoadingClickListener implements View.OnClickListener {
    public final SettingActivity activity;

    public DismissLoadingClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingActivity.dismissLoadingDialog(this.activity);
    }
}
