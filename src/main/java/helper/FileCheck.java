/*
 * Null and zero-length strings count as empty; whitespace-only text does not, because
 * TextUtils.isEmpty checks only the length.
 */
package helper;

import android.text.TextUtils;

/**
 * Checks on file paths and URLs taken from a recording.
 */
public class FileCheck {

    /** True when no path (or URL) is given. */
    public static boolean isEmpty(String path) {
        return TextUtils.isEmpty(path);
    }
}
