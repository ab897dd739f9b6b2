/*
 * Formats messages and sends them to android.util.Log at debug, info, warn or error level; many
 * methods are other names for the same call. format turns a pattern and its arguments into text
 * and never throws, so a bad pattern still yields a log line. flushLog acts only when the static
 * xlog field has been set.
 */
package com.utils;

import android.util.Log;

import com.tencent.mars.xlog.Xlog;

import java.util.Locale;

/**
 * App-wide logging through android.util.Log. Messages with arguments are formatted with
 * String.format; a message without arguments is logged as it is.
 */
public class LogUtils {
    public static Xlog xlog;
    public static String logPath;
    public static String logFilePrefix;

    public static String format(String fmt, Object... args) {
        if (fmt == null) {
            return "null";
        }
        // With no arguments the pattern is returned as is, so a literal '%' in a plain message is
        // not treated as a format.
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            // Locale.US keeps digits and decimal points the same whatever the device language.
            return String.format(Locale.US, fmt, args);
        } catch (Exception e) {
            // A pattern that does not match its arguments falls back to the pattern with each
            // argument appended after a space, e.g. 'id %d' with 'x' gives 'id %d x'.
            StringBuilder sb = new StringBuilder(fmt);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    public static void logPrint(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void logDebug(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void debug(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void log(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void logInfo(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logi(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logWarn(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void warn(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void error(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, Throwable e) {
        // String.valueOf turns a null throwable into the text 'null' instead of throwing.
        Log.e(tag, String.valueOf(e), e);
    }

    public static void d(String tag, Throwable e) {
        Log.d(tag, String.valueOf(e), e);
    }

    public static void logThrowable(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void logErrorWithStack(String tag, Throwable e, String fmt, Object... args) {
        Log.e(tag, format(fmt, args), e);
    }

    /** Logs msg with the stack of the calling thread, to show who called. */
    public static void logStackTrace(String tag, String msg) {
        // The new Throwable is used only for its stack and is never thrown.
        Log.d(tag, msg, new Throwable(msg));
    }

    public static void flushLog() {
        if (xlog != null) {
            xlog.appenderFlush(0, true);
        }
    }
}
