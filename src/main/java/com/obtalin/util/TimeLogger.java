/*
 * Logs elapsed milliseconds; the caller sets tag and startTime first, so a start 1000 ms earlier
 * logs "use time:1000".
 */
package com.obtalin.util;

import com.utils.LogUtils;

/**
 * Logs how long a step took since startTime, under tag.
 */
public class TimeLogger {
    public String tag;
    public long startTime;

    public void logUseTime() {
        LogUtils.logDebug("TimeLogger", "%s use time:%d", tag, System.currentTimeMillis() - startTime);
    }
}
