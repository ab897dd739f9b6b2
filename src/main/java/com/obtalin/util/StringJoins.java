/*
 * String joining helpers: prefixed puts the prefix before the value, so "#" and 5 give "#5", and
 * appendBetween writes a, value and b onto the builder.
 */
package com.obtalin.util;

/** The app's string helpers. */
public final class StringJoins {
    public static String prefixed(Object value, String prefix) {
        return prefix + value;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static void appendBetween(StringBuilder sb, String a, Object value, String b) {
        sb.append(a).append(value).append(b);
    }
}
