/*
 * Appends value and then suffix to sb, and returns the builder's whole text, including what it
 * held before.
 */
package com.obtalin.util;

/** The app's string helper. */
public final class StringBuilderHelper {
    public static String appendValueAndSuffix(StringBuilder sb, String suffix, int value) {
        return sb.append(value).append(suffix).toString();
    }
}
