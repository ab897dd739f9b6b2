/*
 * Shorthand constructors: a Bundle holding one string entry, and a DataFilter for a command name.
 */
package com.obtalin.util;

import android.os.Bundle;

import com.http.volley.DataFilter;

/** The app's helpers that make a one-string Bundle and a command's DataFilter. */
public final class BundleAndFilterFactory {
    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static DataFilter filterFor(String cmd) {
        return new DataFilter(cmd);
    }
}
