/*
 * Turns server seconds into milliseconds before TimeFormatHelper formats them; for example, 90
 * becomes 90000.
 */
package com.utils;

import com.obtalin.util.TimeFormatHelper;

/**
 * Relative time ("5 minutes ago") for server times given in seconds.
 */
public class TimeHelper {

    public static String formatTimeAgo(long seconds) {
        return TimeFormatHelper.instance.formatRelativeTime(seconds * 1000L, false);
    }
}
