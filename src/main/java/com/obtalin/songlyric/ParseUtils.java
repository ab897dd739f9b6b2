/*
 * Parses integer times from lyric text.
 */
package com.obtalin.songlyric;

/**
 * Number parsing for the lyric file's time fields.
 */
public final class ParseUtils {
    /**
     * Reads a time in milliseconds; text that is not a whole number gives -1.
     */
    public static int parseTime(String text) {
        // Surrounding spaces are trimmed first, so " 1500 " gives 1500, while "1.5" or "" gives
        // -1.
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
