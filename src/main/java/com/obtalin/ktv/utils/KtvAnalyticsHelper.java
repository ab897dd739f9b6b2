/*
 * Sends KTV usage counters to GoogleAnalyticsManager under the single AnalyticsConstants.category
 * and mirrors each event to a debug log. A lazily created singleton holds the analytics manager
 * and a user id string read from AppData when the instance is first built. Most methods increment
 * a named counter by one. Play, pause, stop and toggle-off attach the user id as a label, duration
 * uses its own value as the label, and score records a value instead of incrementing. logShare
 * maps a ShareType to the matching share counter.
 */
package com.obtalin.ktv.utils;

import com.obtalin.AppData;
import com.obtalin.manager.GoogleAnalyticsManager;
import com.utils.Logger;

/**
 * @描述: 有关分析统计的助手类
 */
public class KtvAnalyticsHelper {

    /**
     * 分享类型
     */
    public enum ShareType {
        /**
         * Each constant has a case in logShare; a new constant without a case there would not be
         * counted.
         */
        WECHAT, WECHAT_MOMENT, FACEBOOK, LINE, RC_FRIEND, RC_MOMENT, TWITTER, COPY_LINK;
    }

    private GoogleAnalyticsManager analytics;

    /**
     * Read once in the constructor and reused as the label for play, pause, stop and toggle-off.
     */
    private String userId;

    private static KtvAnalyticsHelper instance;

    //单例
    private KtvAnalyticsHelper() {
        analytics = GoogleAnalyticsManager.getInstance();
        userId = String.valueOf(AppData.instance.tokenInfo.uid);
    }

    /**
     * The check outside the lock skips locking once the instance exists, and the second check
     * inside the lock keeps two threads from both building one.
     */
    public static KtvAnalyticsHelper getInstance() {
        if (null == instance) {
            synchronized (KtvAnalyticsHelper.class) {
                if (null == instance) {
                    instance = new KtvAnalyticsHelper();
                }
            }
        }
        return instance;
    }

    private void logEvent(String eventName, Object value) {
        // Only writes to the logger; each caller sends its analytics call separately.
        Logger.d("KtvAnalyticsHelper", String.format("Name : %s , Args : %s", eventName, value));
    }

    /** Counts one KTV event under its name (e.g. a share target or a room event). */
    public static void trackEvent(int count, String event) {
        // The count argument is passed straight through as the increment, so trackEvent(3, name)
        // adds 3 to that counter.
        getInstance().analytics.increment(AnalyticsConstants.category, event, count);
    }

    public void logCopyLinkShare() {
        analytics.increment(AnalyticsConstants.category, AnalyticsConstants.Events.copyLink, 1L);
        logEvent(AnalyticsConstants.Events.copyLink, 1);
    }

    public void logHomeClick() {
        analytics.increment(AnalyticsConstants.category, AnalyticsConstants.Events.home, 1L);
        logEvent(AnalyticsConstants.Events.home, 1);
    }

    public void logToggle(boolean on) {
        if (on) {
            analytics.increment(AnalyticsConstants.category, AnalyticsConstants.Events.toggleOn, 1L);
            logEvent(AnalyticsConstants.Events.toggleOn, 1);
        } else {
            // Toggle-off is labelled with the user id, while toggle-on is sent without a label.
            analytics.incrementWithLabel(AnalyticsConstants.category, AnalyticsConstants.Events.toggleOff, userId, 1L);
            logEvent(AnalyticsConstants.Events.toggleOff, 1);
        }
    }

    public void logDuration(long duration) {
        // The duration becomes the label and the count is 1, so a duration of 120 is sent as label
        // "120" with value 1.
        analytics.incrementWithLabel(AnalyticsConstants.category, AnalyticsConstants.Events.duration, "" + duration, 1L);
        logEvent(AnalyticsConstants.Events.duration, duration);
    }

    public void logPlayClick() {
        analytics.incrementWithLabel(AnalyticsConstants.category, AnalyticsConstants.Events.play, userId, 1L);
        logEvent(AnalyticsConstants.Events.play, 1);
    }

    public void logPauseClick() {
        analytics.incrementWithLabel(AnalyticsConstants.category, AnalyticsConstants.Events.pause, userId, 1L);
        logEvent(AnalyticsConstants.Events.pause, 1);
    }

    public void logStopClick() {
        analytics.incrementWithLabel(AnalyticsConstants.category, AnalyticsConstants.Events.stop, userId, 1L);
        logEvent(AnalyticsConstants.Events.stop, 1);
    }

    public void logSearchClick() {
        analytics.increment(AnalyticsConstants.category, AnalyticsConstants.Events.search, 1L);
        logEvent(AnalyticsConstants.Events.search, 1);
    }

    public void logScore(double score) {
        // Score is recorded as its string form, so 87.5 becomes "87.5" and 90 becomes "90.0".
        analytics.record(AnalyticsConstants.category, AnalyticsConstants.Events.score, score + "");
        logEvent(AnalyticsConstants.Events.score, score + "");
    }

    public void logFacebookShare() {
        analytics.increment(AnalyticsConstants.category, AnalyticsConstants.Events.facebook, 1L);
        logEvent(AnalyticsConstants.Events.facebook, 1);
    }

    public void logLineShare() {
        analytics.increment(AnalyticsConstants.category, AnalyticsConstants.Events.line, 1L);
        logEvent(AnalyticsConstants.Events.line, 1);
    }

    public void logRcFriendShare() {
        analytics.increment(AnalyticsConstants.category, AnalyticsConstants.Events.rcFriend, 1L);
        logEvent(AnalyticsConstants.Events.rcFriend, 1);
    }

    public void logRcMomentShare() {
        analytics.increment(AnalyticsConstants.category, AnalyticsConstants.Events.rcMoment, 1L);
        logEvent(AnalyticsConstants.Events.rcMoment, 1);
    }

    public void logTwitterShare() {
        analytics.increment(AnalyticsConstants.category, AnalyticsConstants.Events.twitter, 1L);
        logEvent(AnalyticsConstants.Events.twitter, 1);
    }

    public void logWechatShare() {
        analytics.increment(AnalyticsConstants.category, AnalyticsConstants.Events.wechat, 1L);
        logEvent(AnalyticsConstants.Events.wechat, 1);
    }

    public void logWechatMomentShare() {
        analytics.increment(AnalyticsConstants.category, AnalyticsConstants.Events.wechatMoment, 1L);
        logEvent(AnalyticsConstants.Events.wechatMoment, 1);
    }

    public void logShare(final ShareType shareType) {
        // A null shareType throws NullPointerException when the switch reads it.
        switch (shareType) {
            case WECHAT:
                logWechatShare();
                break;
            case WECHAT_MOMENT:
                logWechatMomentShare();
                break;
            case LINE:
                logLineShare();
                break;
            case FACEBOOK:
                logFacebookShare();
                break;
            case RC_FRIEND:
                logRcFriendShare();
                break;
            case RC_MOMENT:
                logRcMomentShare();
                break;
            case TWITTER:
                logTwitterShare();
                break;
            case COPY_LINK:
                logCopyLinkShare();
                break;
        }
    }

    public void logExit() {
        analytics.increment(AnalyticsConstants.category, AnalyticsConstants.Events.exit, 1L);
        logEvent(AnalyticsConstants.Events.exit, 1);
    }

    public void logFormattedEvent(String messageObjName) {
        // The counter uses the Events.formatted string as it is, while the logged name is that
        // string formatted with messageObjName.
        analytics.increment(AnalyticsConstants.category, AnalyticsConstants.Events.formatted, 1L);
        String name = String.format(AnalyticsConstants.Events.formatted, messageObjName);
        logEvent(name, 1);
    }

    public void logBack() {
        // Like exit and replay, back is a plain increment by one with no label.
        analytics.increment(AnalyticsConstants.category, AnalyticsConstants.Events.back, 1L);
        logEvent(AnalyticsConstants.Events.back, 1);
    }

    public void logReplay() {
        analytics.increment(AnalyticsConstants.category, AnalyticsConstants.Events.replay, 1L);
        logEvent(AnalyticsConstants.Events.replay, 1);
    }
}
