/*
 * Sends usage events to the debug log as "uid:user|category|action|label", with the user id set by
 * setUserId. The increment, record and track methods only shape a label and call logEvent. Timed
 * steps rely on a start time in milliseconds stored in startTimes under a key. logDuration later
 * takes that time out and logs the elapsed milliseconds.
 */
package com.obtalin.manager;

import com.utils.LogUtils;

import java.util.HashMap;

/**
 * Usage statistics: events go to the log, tagged with the signed-in user. Start times of timed
 * steps are kept by key until the step ends.
 */
public class GoogleAnalyticsManager {
    public static final HashMap<String, Long> startTimes = new HashMap<String, Long>();
    /**
     * Both aliases point to startTimes, so all three names read and write one map.
     */
    public static final HashMap<String, Long> actionStartTimes = startTimes;
    public static final HashMap<String, Long> eventStartTimes = startTimes;

    public static GoogleAnalyticsManager instance;

    /**
     * Starts empty, so events logged before setUserId carry an empty uid.
     */
    public String userId = "";

    public static synchronized GoogleAnalyticsManager getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsManager();
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void logEvent(String category, String action, String label) {
        LogUtils.logDebug("GoogleAnalytics", "uid:%s|%s|%s|%s", userId, category, action, label);
    }

    public void increment(String category, String action, long count) {
        logEvent(category, action, String.valueOf(count));
    }

    public void incrementWithLabel(String category, String action, String label, long count) {
        // The count is joined to the label; for example, label "a" with count 3 gives "a:3".
        logEvent(category, action, label + ":" + count);
    }

    public void record(String category, String action, String value) {
        logEvent(category, action, value);
    }

    //从 startTimes 中取出 key 的开始时间，记录耗时（毫秒）
    public void logDuration(String key, String label) {
        // remove takes the start out, so a second call with the same key logs nothing. The key
        // becomes the category and the label becomes the action. A start of 1000 ms read at 1500
        // ms logs "500".
        Long start = startTimes.remove(key);
        if (start != null) {
            logEvent(key, label, String.valueOf(System.currentTimeMillis() - start));
        }
    }

    public void trackSaveSong(String musicId) {
        logEvent("录歌", "保存歌曲", musicId);
    }

    public void trackVoiceOffset(String offset) {
        logEvent("录歌", "人声偏移", offset);
    }

    public void trackMusicPitch(String pitch) {
        logEvent("录歌", "伴奏音调", pitch);
    }
}
