/*
 * Listener for the all-persons switch in SecretActivity. Only checking it writes receive_type,
 * using DEFAULT_RECEIVE_TYPE; unchecking leaves the stored value as it is.
 */
package com.obtalin.activity;

import android.widget.CompoundButton;

import com.obtalin.Configure;

/**
 * Checking "all persons" stores receive type 0 (messages from everyone).
 */
public final class AllPersonCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final SecretActivity activity;

    public AllPersonCheckedListener(SecretActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            Configure.getInstance().prefs.putInt("receive_type", SecretActivity.DEFAULT_RECEIVE_TYPE).apply();
        }
    }
}
