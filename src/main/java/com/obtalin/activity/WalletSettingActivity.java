/*
 * Shows an auto-exchange setting as a check box whose state is stored per user in shared
 * preferences. The key is "setting_auto_exchange_" followed by the token's uid. Every change of
 * the box writes the new value back. Each click also triggers ToggleClickListener's short
 * progress-bar pause.
 */
package com.obtalin.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.R;

public class WalletSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    public ProgressBar progressBar;
    public CheckBox autoExchangeCheckBox;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wallet_setting);

        TextView title = (TextView) findViewById(R.id.action_title);
        title.setText(getString(R.string.exchange_setting));

        CheckBox checkBox = (CheckBox) findViewById(R.id.cbo_auto_exchange);
        this.autoExchangeCheckBox = checkBox;
        // The change listener is attached before setChecked, so restoring a saved true value also
        // fires onCheckedChanged and writes the same value again.
        checkBox.setOnCheckedChangeListener(this);
        checkBox.setChecked(Configure.getInstance().prefs.getBoolean("setting_auto_exchange_" + AppData.instance.getTokenInfo().uid, false));
        checkBox.setOnClickListener(new ToggleClickListener(this));

        progressBar = (ProgressBar) findViewById(R.id.pb);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The same uid-based key as in initContent is used, so the value read at start is the one
        // written here.
        SharedPreferences.Editor prefs = Configure.getInstance().prefs;
        prefs.putBoolean("setting_auto_exchange_" + AppData.instance.getTokenInfo().uid, isChecked);
        prefs.apply();
    }

}
