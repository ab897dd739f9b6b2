/*
 * Formats timestamps relative to the current day, using shared static formats and one word for
 * yesterday.
 */
package com.obtalin.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows times relative to today: today's as a time of day, yesterday's with the word for
 * yesterday, older ones as a date. The formats and the word are set at start (AppApplication).
 */
public class TimeFormatHelper {
    public static TimeFormatHelper instance;

    public static SimpleDateFormat dateTimeFormat;
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat monthDayFormat;
    public static SimpleDateFormat dateFormat;

    /**
     * Reused on every call instead of allocated; formatRelativeTime's lock keeps two threads from
     * using them at once.
     */
    public Date currentDate;
    public Date compareDate;
    public String yesterday;

    /**
     * Midnight at the start of date's day in the default time zone.
     */
    public static long startOfDayMillis(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    //brief: 昨天及更早只显示日期，不带时间
    public synchronized String formatRelativeTime(long millis, boolean brief) {
        currentDate.setTime(System.currentTimeMillis());
        compareDate.setTime(millis);
        long today = startOfDayMillis(currentDate);
        // At 15:00, a time of 09:30 today shows only the time; 20:00 the evening before shows the
        // yesterday word and 20:00; two days back shows a date, with the time unless brief.
        if (millis >= today) {
            return timeFormat.format(compareDate);
        }
        // The window is the 24 hours before today's midnight.
        if (millis >= today - 24 * 3600 * 1000L) {
            return brief ? yesterday : yesterday + " " + timeFormat.format(compareDate);
        }
        return (brief ? dateFormat : dateTimeFormat).format(compareDate);
    }

    public String formatTime(long millis, boolean brief) {
        return formatRelativeTime(millis, brief);
    }
}
