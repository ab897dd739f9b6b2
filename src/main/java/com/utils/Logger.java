/*
 * Logs to android.util.Log by level. The error method runs its pattern and arguments through
 * LogUtils.format, while the others log the message unchanged.
 */
package com.utils;

import android.util.Log;

/**
 * Short-named logging; a message with arguments is formatted like LogUtils does.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String fmt, Object... args) {
        Log.e(tag, LogUtils.format(fmt, args));
    }
}
