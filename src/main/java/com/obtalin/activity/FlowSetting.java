/*
 * Lets the user choose, separately for downloading and for playback, between Wi-Fi only and any
 * network. Each choice is shown as a pair of checkboxes used like radio buttons, one of which is
 * always checked. The pairs start from the flags stored in Configure, and each row click updates
 * both boxes of its pair and writes the new flag straight back to Configure.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtalin.Configure;
import com.obtalin.R;

public class FlowSetting extends BaseActivity implements View.OnClickListener {

    @Override
    public final void initContent(Bundle bundle) {
        setContentView(R.layout.activity_flow_setting);
        TextView textTitle = (TextView) findViewById(R.id.action_title);
        textTitle.setText(R.string.flow_controller);
        findViewById(R.id.setting_download_wifi).setOnClickListener(this);
        findViewById(R.id.setting_download_all).setOnClickListener(this);
        findViewById(R.id.setting_play_wifi).setOnClickListener(this);
        findViewById(R.id.setting_play_all).setOnClickListener(this);
        downloadWifiCb = (CheckBox) findViewById(R.id.setting_download_wifi_cb);
        downloadAllCb = (CheckBox) findViewById(R.id.setting_download_all_cb);
        playWifiCb = (CheckBox) findViewById(R.id.setting_play_wifi_cb);
        playAllCb = (CheckBox) findViewById(R.id.setting_play_all_cb);

        // Both flags are read once here; the "all" box of each pair always gets the opposite of
        // its Wi-Fi box.
        boolean dlByWifi = Configure.getInstance().isDownloadOnlyWifi();
        boolean playByWifi = Configure.getInstance().isPlayOnlyWifi();

        downloadWifiCb.setChecked(dlByWifi);
        downloadAllCb.setChecked(!dlByWifi);

        playWifiCb.setChecked(playByWifi);
        playAllCb.setChecked(!playByWifi);

    }

    /**
     * The checkbox fields are assigned in initContent and are read by onClick when a row is
     * clicked.
     */
    public CheckBox downloadWifiCb;
    public CheckBox downloadAllCb;
    public CheckBox playWifiCb;
    public CheckBox playAllCb;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The clicks are on the row views, not on the boxes themselves, and each branch sets both
        // boxes so the pair never shows two checks.
        if (id == R.id.setting_download_wifi) {
            downloadWifiCb.setChecked(true);
            downloadAllCb.setChecked(false);
            Configure.getInstance().setDownloadOnlyWifi(true);
        } else if (id == R.id.setting_download_all) {
            downloadWifiCb.setChecked(false);
            downloadAllCb.setChecked(true);
            Configure.getInstance().setDownloadOnlyWifi(false);
        } else if (id == R.id.setting_play_wifi) {
            playWifiCb.setChecked(true);
            playAllCb.setChecked(false);
            Configure.getInstance().setPlayOnlyWifi(true);
        } else if (id == R.id.setting_play_all) {
            playWifiCb.setChecked(false);
            playAllCb.setChecked(true);
            Configure.getInstance().setPlayOnlyWifi(false);
        }
    }
}
