/*
 * Writes one boolean setting and commits it with apply, which returns at once and saves to disk in
 * the background.
 */
package com.obtalin.util;

import android.content.SharedPreferences;

/** The app's settings helper. */
public final class PreferenceEditors {
    public static void putBooleanAndApply(SharedPreferences.Editor editor, String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }
}
