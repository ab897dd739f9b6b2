/*
 * Logs the first steps of a new user as events in the "新用户" category through
 * GoogleAnalyticsManager. Every call checks the static instance and does nothing while it is null.
 * The many named methods only pick a fixed action string for step or forward to trackDuration.
 */
package com.obtalin.manager;

/**
 * Follows a newly installed user's first steps. The instance exists only after a first launch
 * (see Configure); without it every call does nothing.
 */
public class NewUserTracker {
    public static NewUserTracker instance;

    public static NewUserTracker getInstance() {
        return instance;
    }

    /**
     * Like getInstance, this creates nothing; it returns the current instance, which may be null.
     */
    public static NewUserTracker ensureInstance() {
        return instance;
    }

    public static void reset() {
        // Turns all tracking off until the instance is set again.
        instance = null;
    }

    public static void step(String action) {
        if (instance != null) {
            // The label is always null; only the action tells steps apart.
            GoogleAnalyticsManager.getInstance().logEvent("新用户", action, null);
        }
    }

    public static void trackDuration(String key, String label) {
        if (instance != null) {
            // When tracking is off this is skipped, so the start time stays in
            // GoogleAnalyticsManager.startTimes instead of being removed.
            GoogleAnalyticsManager.getInstance().logDuration(key, label);
        }
    }

    public static void report(String key, String label) {
        trackDuration(key, label);
    }

    public static void trackTiming(String key, String label) {
        trackDuration(key, label);
    }

    public static void track() {
        step("track");
    }

    public static void trackEvent() {
        step("ktvEvent");
    }

    public static void trackAction() {
        step("chooseSong");
    }

    public static void trackPlay() {
        step("play");
    }

    public static void trackPlayClick() {
        step("playClick");
    }

    public static void record() {
        step("record");
    }

    public static void recordPlay() {
        step("recordPlay");
    }

    public static void trackRegisterCancel() {
        step("registerCancel");
    }

    public static void trackSongEdit() {
        step("songEdit");
    }

    public static void trackStartSing() {
        step("startSing");
    }

    public static void onLocalSongOpened() {
        step("localSong");
    }

    public static void onLoginStarted() {
        step("loginStart");
    }

    public static void onLoginFinished() {
        step("loginFinish");
    }
}
