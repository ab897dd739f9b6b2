/*
 * Lets the user pick the app's night mode from a three-entry spinner and saves the choice.
 * initContent reads the stored "CONFIG_DARK_MODE" value to choose the initial entry.
 * onItemSelected maps the chosen position back to an AppCompatDelegate mode, and it saves and
 * applies that mode only when it differs from the stored one.
 */
package com.obtalin.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.util.Util;

import java.util.ArrayList;

public class DarkModeSettingActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    public Spinner darkModeSpinner;
    public Configure configure;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dark_mode_setting);
        configure = Configure.getInstance();
        darkModeSpinner = findViewById(R.id.dark_mode_spinner);
        if(darkModeSpinner != null){
            // The item order fixes the position mapping that both methods use: 0 follows the
            // system, 1 is night and 2 is day.
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.dark_mode_follow_system));
            items.add(getString(R.string.dark_mode_night));
            items.add(getString(R.string.dark_mode_day));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    darkModeSpinner.getContext(), R.layout.item_choice_current, R.id.text, items);
            adapter.setDropDownViewResource(R.layout.item_single_choice_text);
            darkModeSpinner.setAdapter(adapter);
            // The default is -1 when nothing is stored, which equals MODE_NIGHT_FOLLOW_SYSTEM; any
            // value other than MODE_NIGHT_NO or MODE_NIGHT_YES leaves position 0 selected.
            int mode = configure.prefs.getInt("CONFIG_DARK_MODE", -1);
            int select = 0;
            switch (mode){
                case AppCompatDelegate.MODE_NIGHT_NO:
                    select = 2;
                    break;
                case AppCompatDelegate.MODE_NIGHT_YES:
                    select = 1;
                    break;
            }
            // The initial entry is selected without animation, before this class is attached as
            // the listener.
            darkModeSpinner.setSelection(select, false);
            darkModeSpinner.setDropDownWidth(Util.getScreenWidth());
            darkModeSpinner.setOnItemSelectedListener(this);
        }
        setTitle(R.string.dark_mode);
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // If the spinner reports the stored choice, for example position 0 with nothing stored (-1
        // equals FOLLOW_SYSTEM), the comparison below finds no change and nothing is written or
        // applied.
        int oldMode = configure.prefs.getInt("CONFIG_DARK_MODE", -1);
        int mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        switch (position) {
            case 1:
                mode = AppCompatDelegate.MODE_NIGHT_YES;
                break;
            case 2:
                mode = AppCompatDelegate.MODE_NIGHT_NO;
                break;
        }
        if (oldMode != mode) {
            SharedPreferences.Editor editor = Configure.getInstance().prefs;
            editor.putInt("CONFIG_DARK_MODE", mode);
            editor.apply();
            // The mode is applied across the app's AppCompat activities after it is saved, so the
            // stored and applied values agree.
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }
}
