/*
 * Holds a kind, a target and a value so one Runnable class can post two different updates to the
 * UI thread.
 */
package com.obtalin.activity;

import android.widget.Toast;

import com.obtalin.Configure;
import com.obtalin.model.PhoneRegion;
import com.obtalin.util.TipHelper;

/**
 * UI-thread update: kind 1 shows an about-screen progress message, kind 2 shows the phone login
 * region (the saved one when none is given).
 */
public final class RegionUpdateRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public RegionUpdateRunnable(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        if (kind == 1) {
            TipHelper.showText((String) value, Toast.LENGTH_SHORT);
            return;
        }
        PhoneLoginActivity activity = (PhoneLoginActivity) target;
        // A null value falls back to the last stored region; if that is null too, the screen is
        // left as it was.
        PhoneRegion region = value != null ? (PhoneRegion) value : Configure.getInstance().getLastPhoneRegion();
        if (region != null) {
            activity.selectedRegion = region;
            // The region is kept for the login and shown as its area name, a space, then its area
            // number.
            activity.loginRegionText.setText(region.areaName + " " + region.areaNumber);
        }
    }
}
