/*
 * A settings screen that loads stored preferences into its controls and writes each change back to
 * the shared Configure prefs store. initContent binds the views and restores the two disable
 * toggles, the denoise flag, the record mode, the KTV record and play modes and the gateway
 * choice. It then registers this activity as the click, checked-change and item-selected listener.
 * Mode choices are stored as enum names and shown as mutually exclusive checkbox groups through
 * setExclusiveChecked. The checkbox fields must be bound in initContent before any update or save
 * method runs, because those methods use them directly.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.alravex.admob.GoogleMobileAdsConsentManager;

import com.google.android.ump.ConsentInformation;
import com.obtalin.AppApplication;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.audio.PlayMode;
import com.obtalin.audio.RecordMode;
import com.obtalin.fragments.MicSelectorFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.Gateway;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.PreferenceEditors;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;

import java.util.List;

/**
 * The activity is its own listener for row clicks, the denoise checkbox and the gateway spinner,
 * so each callback branches on the view id.
 */
public class OtherSetting extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Bound only when the layout contains the gateway spinner, and null otherwise.
     */
    public Spinner gatewaySpinner;
    public Configure configure;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_other_setting);
        configure = Configure.getInstance();
        originalMusicCheckBox = findViewById(R.id.cb_disabled_original_music);
        highStereoCheckBox = findViewById(R.id.cb_disabled_high_stereo);
        // Both disable flags default to false when never stored, so their boxes start unchecked on
        // first launch.
        boolean disabledHighStereo = Configure.getInstance().prefs.getBoolean("DISABLED_HIGH_STEREO", false);
        highStereoCheckBox.setChecked(disabledHighStereo);
        boolean disabledMusicOriginal = Configure.getInstance().prefs.getBoolean("DISABLED_MUSIC_ORIGINAL", false);
        originalMusicCheckBox.setChecked(disabledMusicOriginal);

        TextView actionTitle = findViewById(R.id.action_title);
        actionTitle.setText(R.string.other_setting);

        findViewById(R.id.setting_experience).setOnClickListener(this);
        findViewById(R.id.setting_mic_setting).setOnClickListener(this);
        findViewById(R.id.ll_disabled_original_music).setOnClickListener(this);
        findViewById(R.id.ll_disabled_high_stereo).setOnClickListener(this);
        findViewById(R.id.setting_record_mode1).setOnClickListener(this);
        findViewById(R.id.setting_record_mode2).setOnClickListener(this);
        findViewById(R.id.setting_record_mode3).setOnClickListener(this);
        findViewById(R.id.setting_ktv_play_mode1).setOnClickListener(this);
        findViewById(R.id.setting_ktv_play_mode2).setOnClickListener(this);
        findViewById(R.id.setting_ktv_record_mode1).setOnClickListener(this);
        findViewById(R.id.setting_ktv_record_mode2).setOnClickListener(this);
        findViewById(R.id.setting_ktv_record_mode3).setOnClickListener(this);
        // The privacy options entry is visible only when the consent information reports that
        // privacy options are required; otherwise it is removed from the layout with GONE.
        View privacyOptionsButton = findViewById(R.id.setting_admob_privacy);
        privacyOptionsButton.setOnClickListener(this);
        privacyOptionsButton.setVisibility(GoogleMobileAdsConsentManager.getInstance().consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED ? View.VISIBLE : View.GONE);

        normalRecordCheckBox = findViewById(R.id.setting_record_mode1_cb);
        threadLessRecordCheckBox = findViewById(R.id.setting_record_mode2_cb);
        other1RecordCheckBox = findViewById(R.id.setting_record_mode3_cb);
        ktvNormalRecordCheckBox = findViewById(R.id.setting_ktv_record_mode1_cb);
        ktvThreadLessRecordCheckBox = findViewById(R.id.setting_ktv_record_mode2_cb);
        ktvOther1RecordCheckBox = findViewById(R.id.setting_ktv_record_mode3_cb);
        ktvPlayNdkCheckBox = findViewById(R.id.setting_ktv_play_mode1_cb);
        ktvPlaySysCheckBox = findViewById(R.id.setting_ktv_play_mode2_cb);
        // The denoise flag defaults to true. The listener is attached after setChecked, so
        // restoring the saved state does not write it back.
        CheckBox cb = findViewById(R.id.cb_denoise);
        boolean isEnableDenoise = Configure.getInstance().prefs.getBoolean("enable_denoise", true);
        cb.setChecked(isEnableDenoise);
        cb.setOnCheckedChangeListener(this);

        // With nothing stored, the record mode defaults to THREAD_LESS. A stored name that matches
        // no RecordMode constant makes valueOf throw IllegalArgumentException.
        String recordModeName = configure.prefs.getString("record_mode", null);
        RecordMode recordMode = RecordMode.THREAD_LESS;
        if (recordModeName != null) {
            recordMode = RecordMode.valueOf(recordModeName);
        }
        // Only the checkboxes are updated here, so the default record mode is not persisted until
        // the user picks one.
        updateRecordModeViews(recordMode);

        String ktvRecordModeName = configure.prefs.getString("ktv_record_mode", null);
        RecordMode ktvRecordMode = RecordMode.OTHER1;
        if (ktvRecordModeName != null) {
            ktvRecordMode = RecordMode.valueOf(ktvRecordModeName);
        }
        // Unlike the record mode, the KTV modes go through their save methods, which write the
        // value back. On a first open with nothing stored, OTHER1 and NDK_MODE are persisted at
        // once.
        saveKtvRecordMode(ktvRecordMode);

        String ktvPlayModeName = configure.prefs.getString("ktv_play_mode", null);
        PlayMode ktvPlayMode = PlayMode.NDK_MODE;
        if (ktvPlayModeName != null) {
            ktvPlayMode = PlayMode.valueOf(ktvPlayModeName);
        }
        saveKtvPlayMode(ktvPlayMode);

        gatewaySpinner = findViewById(R.id.gateway_spinner);
        if (null != gatewaySpinner) {
            List<Gateway> gatewayInfoList = Configure.getInstance().getGatewayList();
            Gateway gatewayInfo = Configure.getInstance().getCurrentGateway();
            int gatewayIndex = 0;
            // Finds the position of the current gateway by matching both region and ip. If several
            // entries match, the last one wins; if none does, position 0 is used.
            for (int i = 0; i < gatewayInfoList.size(); i++) {
                Gateway g = gatewayInfoList.get(i);
                if (gatewayInfo.region.equals(g.region) && gatewayInfo.ip.equals(g.ip)) {
                    gatewayIndex = i;
                }
            }
            // ArrayAdapter renders each Gateway through its toString into the view with id text.
            ArrayAdapter<Gateway> adapter = new ArrayAdapter<>(gatewaySpinner.getContext(),
                    R.layout.item_choice_current, R.id.text, gatewayInfoList);
            adapter.setDropDownViewResource(R.layout.item_single_choice_text);
            gatewaySpinner.setAdapter(adapter);
            // Selects the position without animation, stretches the dropdown to the screen width,
            // and registers the selection listener only afterwards.
            gatewaySpinner.setSelection(gatewayIndex, false);
            gatewaySpinner.setDropDownWidth(Util.getScreenWidth());
            gatewaySpinner.setOnItemSelectedListener(this);
        }
    }

    /**
     * Any mode other than NORMAL and THREAD_LESS checks the third box, so any further RecordMode
     * constant would show as OTHER1.
     */
    public final void updateRecordModeViews(RecordMode recordMode) {
        if (recordMode.equals(RecordMode.NORMAL)) {
            setExclusiveChecked(normalRecordCheckBox, threadLessRecordCheckBox, other1RecordCheckBox);
        } else if (recordMode.equals(RecordMode.THREAD_LESS)) {
            setExclusiveChecked(threadLessRecordCheckBox, normalRecordCheckBox, other1RecordCheckBox);
        } else {
            setExclusiveChecked(other1RecordCheckBox, normalRecordCheckBox, threadLessRecordCheckBox);
        }
    }

    /**
     * Updates the boxes first, then stores the enum name under record_mode with an asynchronous
     * apply.
     */
    public final void saveRecordMode(RecordMode recordMode) {
        updateRecordModeViews(recordMode);
        configure.prefs.putString("record_mode", recordMode.name()).apply();
    }

    /**
     * Stores the KTV play mode name, then checks the NDK box for NDK_MODE and the system box for
     * every other mode.
     */
    public final void saveKtvPlayMode(PlayMode ktvPlayMode) {
        configure.prefs.putString("ktv_play_mode", ktvPlayMode.name()).apply();
        if (ktvPlayMode.equals(PlayMode.NDK_MODE)) {
            setExclusiveChecked(ktvPlayNdkCheckBox, ktvPlaySysCheckBox);
        } else {
            setExclusiveChecked(ktvPlaySysCheckBox, ktvPlayNdkCheckBox);
        }
    }

    /**
     * Gives a group of checkboxes radio-button behaviour: the first argument is checked and every
     * box in the varargs list is cleared. For example, setExclusiveChecked(a, b, c) leaves only a
     * checked.
     */
    public static void setExclusiveChecked(CheckBox checked, CheckBox... unchecked) {
        checked.setChecked(true);
        for (CheckBox cb : unchecked) {
            cb.setChecked(false);
        }
    }

    /**
     * Mirrors saveRecordMode for the KTV group, but persists before updating the boxes; unmatched
     * modes also fall back to the third box.
     */
    public final void saveKtvRecordMode(RecordMode ktvRecordMode) {
        configure.prefs.putString("ktv_record_mode", ktvRecordMode.name()).apply();
        if (ktvRecordMode.equals(RecordMode.NORMAL)) {
            setExclusiveChecked(ktvNormalRecordCheckBox, ktvThreadLessRecordCheckBox, ktvOther1RecordCheckBox);
        } else if (ktvRecordMode.equals(RecordMode.THREAD_LESS)) {
            setExclusiveChecked(ktvThreadLessRecordCheckBox, ktvNormalRecordCheckBox, ktvOther1RecordCheckBox);
        } else {
            setExclusiveChecked(ktvOther1RecordCheckBox, ktvNormalRecordCheckBox, ktvThreadLessRecordCheckBox);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_experience) {
            IntentHelper.openLevelWebView();
        } else if (id == R.id.setting_mic_setting) {
            // The microphone selector is opened from the current top activity. If the activity
            // manager has none, the click does nothing.
            BaseActivity topActivity = ActivityManager.getInstance().getTopActivity();
            if (topActivity != null) {
                Bundle data = new Bundle();
                RcFragmentActivity.startFragmentActivity(topActivity, AppApplication.getAvalibleContext().getString(R.string.title_mic_selector), null, MicSelectorFragment.class, data);
            }
        } else if (id == R.id.ll_disabled_original_music) {
            // Clicking the whole row toggles its checkbox and persists the new state, so the
            // stored flag follows what the box shows after the click.
            originalMusicCheckBox.setChecked(!originalMusicCheckBox.isChecked());
            PreferenceEditors.putBooleanAndApply(Configure.getInstance().prefs, "DISABLED_MUSIC_ORIGINAL", originalMusicCheckBox.isChecked());
        } else if (id == R.id.ll_disabled_high_stereo) {
            highStereoCheckBox.setChecked(!highStereoCheckBox.isChecked());
            PreferenceEditors.putBooleanAndApply(Configure.getInstance().prefs, "DISABLED_HIGH_STEREO", highStereoCheckBox.isChecked());
        } else if (id == R.id.setting_record_mode3) {
            saveRecordMode(RecordMode.OTHER1);
        } else if (id == R.id.setting_record_mode2) {
            saveRecordMode(RecordMode.THREAD_LESS);
        } else if (id == R.id.setting_record_mode1) {
            saveRecordMode(RecordMode.NORMAL);
        } else if (id == R.id.setting_ktv_play_mode1) {
            saveKtvPlayMode(PlayMode.NDK_MODE);
        } else if (id == R.id.setting_ktv_play_mode2) {
            saveKtvPlayMode(PlayMode.SYS_MODE);
        } else if (id == R.id.setting_ktv_record_mode1) {
            saveKtvRecordMode(RecordMode.NORMAL);
        } else if (id == R.id.setting_ktv_record_mode2) {
            saveKtvRecordMode(RecordMode.THREAD_LESS);
        } else if (id == R.id.setting_ktv_record_mode3) {
            saveKtvRecordMode(RecordMode.OTHER1);
        } else if (id == R.id.setting_admob_privacy) {
            // The dismiss listener only reports a form error, so a normal dismissal needs no
            // handling here.
            GoogleMobileAdsConsentManager.getInstance().showPrivacyOptionsForm(this, new ConsentDismissListener());
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the denoise checkbox is registered with this listener, and the id check keeps any
        // other box from writing the flag.
        if (buttonView.getId() == R.id.cb_denoise) {
            PreferenceEditors.putBooleanAndApply(Configure.getInstance().prefs, "enable_denoise", isChecked);
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Stores the chosen gateway as JSON under CONFIG_GATEWAY_CURRENT. The change tip appears
        // on every selection, even when the item is null and nothing is stored.
        Gateway gatewayItem = (Gateway) adapterView.getItemAtPosition(position);
        if (gatewayItem != null) {
            Configure.getInstance().prefs.putString("CONFIG_GATEWAY_CURRENT", gatewayItem.toJson().toString()).apply();
        }
        TipHelper.showStringRes(R.string.gateway_change_tips, Toast.LENGTH_LONG);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Checkbox references bound in initContent and read by the save methods and the click handler.
     */
    public CheckBox originalMusicCheckBox;
    public CheckBox highStereoCheckBox;
    public CheckBox normalRecordCheckBox;
    public CheckBox threadLessRecordCheckBox;
    public CheckBox other1RecordCheckBox;
    public CheckBox ktvNormalRecordCheckBox;
    public CheckBox ktvThreadLessRecordCheckBox;
    public CheckBox ktvOther1RecordCheckBox;
    public CheckBox ktvPlayNdkCheckBox;
    public CheckBox ktvPlaySysCheckBox;
}
