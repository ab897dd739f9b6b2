/*
 * Builds a settings screen of five check boxes, each mirroring one boolean kept in Configure's
 * shared preferences. initContent loads the stored values into the boxes. onClick handles taps on
 * the surrounding row layouts rather than on the boxes themselves: each tap inverts the box's
 * state, writes the new value to the same preference key, then updates the box.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.util.PreferenceEditors;

public class SoundSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in initContent; onClick reads these boxes as the current value, so they must be
     * assigned before any row can be tapped.
     */
    public CheckBox redSoundCheckBox;

    public CheckBox redPromptCheckBox;

    public CheckBox heartCheckBox;

    public CheckBox redPackCheckBox;

    public CheckBox lyricBgCheckBox;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sound_setting);
        ((TextView) findViewById(R.id.action_title)).setText(getString(R.string.ktv_setting));
        // Listeners go on the row layouts, so a tap anywhere in a row toggles its setting through
        // onClick.
        findViewById(R.id.setting_red_prompt_layout).setOnClickListener(this);
        findViewById(R.id.setting_red_sound_layout).setOnClickListener(this);
        findViewById(R.id.setting_heart_layout).setOnClickListener(this);
        findViewById(R.id.setting_redpack_layout).setOnClickListener(this);
        findViewById(R.id.setting_lyric_bg_layout).setOnClickListener(this);
        this.redSoundCheckBox = (CheckBox) findViewById(R.id.cbo_auto_exchange);
        this.redPromptCheckBox = (CheckBox) findViewById(R.id.red_set_cb);
        this.heartCheckBox = (CheckBox) findViewById(R.id.heart_set_cb);
        this.redPackCheckBox = (CheckBox) findViewById(R.id.redpack_set_cb);
        this.lyricBgCheckBox = (CheckBox) findViewById(R.id.lyric_bg_set_cb);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb);
        // Every key defaults to true when absent except ktv_lyric_bg_show_set, which defaults to
        // false, so a fresh install shows four options on and the lyric background off.
        boolean isAutoExchange = Configure.getInstance().prefs.getBoolean("setting_red_envelope_sound", true);
        this.redSoundCheckBox.setChecked(isAutoExchange);
        this.redPromptCheckBox.setChecked(Configure.getInstance().prefs.getBoolean("red_show_set", true));
        this.heartCheckBox.setChecked(Configure.getInstance().prefs.getBoolean("ktv_heart_show_set", true));
        this.redPackCheckBox.setChecked(Configure.getInstance().prefs.getBoolean("red_pack_msg_show_set", true));
        this.lyricBgCheckBox.setChecked(Configure.getInstance().prefs.getBoolean("ktv_lyric_bg_show_set", false));
    }

    @Override
    public void onClick(View v) {
        // Only the five row ids registered in initContent are matched; any other view id falls
        // through with no effect.
        int id = v.getId();
        if (id == R.id.setting_red_sound_layout) {
            // The new value comes from the box, not from the preference, so box and key agree only
            // while nothing else writes the key. Example: a checked box gives checked = false,
            // which is stored and then shown unchecked; every branch below repeats this pattern.
            boolean checked = !this.redSoundCheckBox.isChecked();
            PreferenceEditors.putBooleanAndApply(Configure.getInstance().prefs, "setting_red_envelope_sound", checked);
            this.redSoundCheckBox.setChecked(checked);
        } else if (id == R.id.setting_red_prompt_layout) {
            boolean checked = !this.redPromptCheckBox.isChecked();
            PreferenceEditors.putBooleanAndApply(Configure.getInstance().prefs, "red_show_set", checked);
            this.redPromptCheckBox.setChecked(checked);
        } else if (id == R.id.setting_heart_layout) {
            boolean checked = !this.heartCheckBox.isChecked();
            PreferenceEditors.putBooleanAndApply(Configure.getInstance().prefs, "ktv_heart_show_set", checked);
            this.heartCheckBox.setChecked(checked);
        } else if (id == R.id.setting_redpack_layout) {
            boolean checked = !this.redPackCheckBox.isChecked();
            PreferenceEditors.putBooleanAndApply(Configure.getInstance().prefs, "red_pack_msg_show_set", checked);
            this.redPackCheckBox.setChecked(checked);
        } else if (id == R.id.setting_lyric_bg_layout) {
            boolean checked = !this.lyricBgCheckBox.isChecked();
            PreferenceEditors.putBooleanAndApply(Configure.getInstance().prefs, "ktv_lyric_bg_show_set", checked);
            this.lyricBgCheckBox.setChecked(checked);
        }
    }
}
