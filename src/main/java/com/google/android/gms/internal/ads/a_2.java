package com.google.android.gms.internal.ads;

import android.os.Bundle;

import com.http.volley.DataFilter;

/** The app's helpers that the shrinker moved into this package. */
public final class a_2 {
    public static Bundle d(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static DataFilter e(String cmd) {
        return new DataFilter(cmd);
    }
}
