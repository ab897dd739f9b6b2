/*
 * Formats durations as clock text, reusing one static builder and one formatter.
 */
package com.obtalin.util;

import java.util.Formatter;
import java.util.Locale;

/**
 * Durations as "mm:ss", or "h:mm:ss" from one hour on. formatter writes into builder, which is
 * cleared before each use; main thread only.
 */
public class TimeUtil {
    public static final StringBuilder builder = new StringBuilder();
    public static final Formatter formatter = new Formatter(builder, Locale.getDefault());

    //seconds: 作品时长（秒）；未知（<= 0）时为 null
    public static String formatDuration(int seconds) {
        if (seconds <= 0) {
            return null;
        }
        // The formatter appends to builder, so clearing it first keeps earlier output out of this
        // result.
        builder.setLength(0);
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        int secs = seconds % 60;
        // 3725 s is 1 h, 2 min and 5 s, giving "1:02:05"; 125 s gives "02:05".
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, secs).toString()
                : formatter.format("%02d:%02d", minutes, secs).toString();
    }

    //millis: 播放位置或时长（毫秒）
    public static String formatDuration(long millis) {
        String text = formatDuration((int) (millis / 1000));
        // Anything under one second becomes 0 and falls back to "00:00" instead of null.
        return text == null ? "00:00" : text;
    }
}
