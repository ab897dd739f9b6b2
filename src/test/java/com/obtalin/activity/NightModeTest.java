/*
 * Switches the app to dark mode through its own settings screens and checks that a screen opened
 * afterwards resolves a dark theme. It picks the second spinner entry, then waits for AppCompat's
 * default night mode to become MODE_NIGHT_YES.
 */
package com.obtalin.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AppCompatDelegate;

import com.obtalin.R;
import com.obtalin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The dark mode setting turns the screens dark. A class of its own: the choice recreates every open screen, as
 * on a phone, and screens that other tests left open in the same JVM belong to other runs of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class NightModeTest {

    @Test
    public void theNightSettingMakesTheScreensDark() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_dark_mode).performClick();
        DarkModeSettingActivity dark = (DarkModeSettingActivity) StandIn.follow(settings);
        // Only entry 1 is set here; the await below is what shows that this entry maps to
        // MODE_NIGHT_YES.
        dark.darkModeSpinner.setSelection(1);
        StandIn.await("night mode", () -> AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES);
        // This screen is built after the change, so its theme is resolved under the new night
        // mode.
        SettingActivity after = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TypedArray window = after.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground, R.attr.isLightTheme});
        int background = ((ColorDrawable) window.getDrawable(0)).getColor();
        // A luminance under 0.2 counts as dark; on failure the message shows the colour in hex.
        assertTrue(Integer.toHexString(background), Color.luminance(background) < 0.2f);
        // The default of true makes a theme that lacks isLightTheme fail as well.
        assertFalse(window.getBoolean(1, true));
    }
}
