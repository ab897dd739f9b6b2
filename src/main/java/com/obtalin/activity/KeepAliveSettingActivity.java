/*
 * Lets the user choose one of three keep-alive modes in a spinner and, on Android 13 and later,
 * shows whether the app may post notifications. The mode is kept in config.mmkv under
 * "CONFIG_KEEP_ALIVE_MODE", with 2 as the default when nothing is stored; initContent reads it to
 * preselect the spinner and onItemSelected writes it back. Both the chosen mode and the
 * notification state are also copied into KeepAliveMonitor.instance, so the monitor holds the same
 * values as the screen.
 */
package com.obtalin.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtalin.Configure;
import com.obtalin.KeepAliveMonitor;
import com.obtalin.R;
import com.obtalin.util.Util;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class KeepAliveSettingActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    public TextView notificationStatusView;
    public Spinner modeSpinner;

    public Configure config;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_keep_alive_setting);

        config = Configure.getInstance();

        notificationStatusView = findViewById(R.id.keep_alive_notification_status);
        modeSpinner = findViewById(R.id.keep_alive_mode_spinner);

        View notificationSettingBtn = findViewById(R.id.keep_alive_notification_btn);
        View notificationSettingView = findViewById(R.id.setting_keep_alive_notification);
        // The notification row and its button appear only from API 33 (TIRAMISU); below that both
        // are hidden and no click listener is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationSettingView.setVisibility(View.VISIBLE);
            notificationSettingBtn.setOnClickListener(new KeepAliveNotificationSettingsListener(this));
        } else {
            notificationSettingView.setVisibility(View.GONE);
            notificationSettingBtn.setVisibility(View.GONE);
        }

        if (modeSpinner != null) {
            // The entry order fixes the stored value: position 0 is "nothing", 1 is "app" and 2 is
            // "ktv", and onItemSelected saves the position number as the mode.
            List<String> modes = new ArrayList<>();
            modes.add(getString(R.string.keep_alive_mode_nothing));
            modes.add(getString(R.string.keep_alive_mode_app));
            modes.add(getString(R.string.keep_alive_mode_ktv));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(modeSpinner.getContext(), R.layout.item_choice_current, R.id.text, modes);
            adapter.setDropDownViewResource(R.layout.item_single_choice_text);
            modeSpinner.setAdapter(adapter);
            // Stored modes 1 and 2 keep their spinner position, any other value shows the first entry
            int select = config.mmkv.getInt("CONFIG_KEEP_ALIVE_MODE", 2);
            if (select == 1) {
                select = 1;
            } else if (select == 2) {
                select = 2;
            } else {
                select = 0;
            }
            // The listener is attached only after this initial selection; even if the spinner
            // reports it later, onItemSelected finds the stored value unchanged and writes
            // nothing.
            modeSpinner.setSelection(select, false);
            modeSpinner.setDropDownWidth(Util.getScreenWidth());
            modeSpinner.setOnItemSelectedListener(this);
        }
        setTitle(R.string.keep_alive_setting);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The check runs on every resume, so the label reflects any change made in system settings
        // while the screen was in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationStatusView.setVisibility(View.VISIBLE);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // When notifications are off the label turns red and the monitor's notificationGranted
            // flag is cleared; otherwise the label is green and the flag is set.
            if (!nm.areNotificationsEnabled()) {
                LogUtils.logPrint("KeepAliveSettingActivity", "Notification is not enabled");
                notificationStatusView.setText(R.string.keep_alive_notification_off);
                notificationStatusView.setTextColor(getColor(R.color.red));
                KeepAliveMonitor.instance.notificationGranted = false;
            } else {
                notificationStatusView.setText(R.string.keep_alive_notification_on);
                notificationStatusView.setTextColor(getColor(R.color.green));
                KeepAliveMonitor.instance.notificationGranted = true;
            }
        } else {
            notificationStatusView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int old = config.mmkv.getInt("CONFIG_KEEP_ALIVE_MODE", 2);
        int mode;
        if (position == 1) {
            mode = 1;
        } else if (position == 2) {
            mode = 2;
        } else {
            mode = 0;
        }
        // Only a real change is written; for example, a stored 5 shows position 0, and picking
        // position 0 maps to mode 0, which differs from 5, so 0 is stored.
        if (old != mode) {
            SharedPreferences.Editor editor = Configure.getInstance().mmkv;
            editor.putInt("CONFIG_KEEP_ALIVE_MODE", mode);
            editor.apply();
            // The monitor's keepAliveMode is updated together with the stored value so both hold
            // the same mode.
            KeepAliveMonitor.instance.keepAliveMode = mode;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }

}
