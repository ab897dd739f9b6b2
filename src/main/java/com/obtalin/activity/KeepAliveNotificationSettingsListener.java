/*
 * Opens the system notification settings page for this app's package when clicked, so the user can
 * change its notification options.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

public final class KeepAliveNotificationSettingsListener implements View.OnClickListener {
    public final KeepAliveSettingActivity activity;

    public KeepAliveNotificationSettingsListener(KeepAliveSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.activity.getPackageName());
        this.activity.startActivity(intent);
    }
}
