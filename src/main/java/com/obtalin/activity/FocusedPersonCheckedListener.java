/*
 * Writes receive_type 1 into the shared preferences when its button becomes checked; unchecking
 * writes nothing.
 */
package com.obtalin.activity;

import android.widget.CompoundButton;

import com.obtalin.Configure;

/**
 * Checking "focused persons" stores receive type 1 (messages only from people the user follows).
 */
public final class FocusedPersonCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final SecretActivity activity;

    public FocusedPersonCheckedListener(SecretActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            Configure.getInstance().prefs.putInt("receive_type", 1).apply();
        }
    }
}
