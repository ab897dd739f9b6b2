/*
 * Click handler that commits the text scale chosen on the font size screen. It sets the scale on
 * the font manager for the running process and persists it under CONFIG_TEXT_SCALE. It then pops
 * every tracked activity and calls restartToSplash, so the app starts again from there.
 */
package com.obtalin.activity;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;

import com.obtalin.AppApplication;
import com.obtalin.AppFontManager;
import com.obtalin.Configure;
import com.obtalin.manager.ActivityManager;

public final class FontSizeConfirmListener implements View.OnClickListener {
    public final FontSizeSettingsActivity activity;

    public FontSizeConfirmListener(FontSizeSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppFontManager manager = AppFontManager.getInstance();
        manager.savedTextScale = activity.currentScale;

        Configure configure = Configure.getInstance();
        SharedPreferences.Editor editor = configure.editor;
        editor.putFloat("CONFIG_TEXT_SCALE", activity.currentScale);
        // apply() returns at once and writes to disk in the background; the restart below does not
        // wait for it.
        editor.apply();
        Application application = AppApplication.application;
        ActivityManager.getInstance().popAllActivity();
        AppApplication.restartToSplash(null);
    }
}
