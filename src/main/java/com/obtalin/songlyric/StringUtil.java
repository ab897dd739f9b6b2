/*
 * Null-or-empty string test; a string of spaces counts as not empty.
 */
package com.obtalin.songlyric;

public final class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
