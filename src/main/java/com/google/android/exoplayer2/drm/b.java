package com.google.android.exoplayer2.drm;

import android.content.SharedPreferences;

/** The app's settings helper that the shrinker moved into this package. */
public final class b {
    public static void m(SharedPreferences.Editor editor, String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }
}
