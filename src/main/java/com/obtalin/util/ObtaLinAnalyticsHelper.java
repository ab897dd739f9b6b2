/*
 * Lazily creates one shared helper whose methods each send a download event to
 * GoogleAnalyticsManager with a fixed category and action string.
 */
package com.obtalin.util;

import com.obtalin.manager.GoogleAnalyticsManager;

public class ObtaLinAnalyticsHelper {
    public static ObtaLinAnalyticsHelper instance;

    public final GoogleAnalyticsManager analytics;

    /**
     * Double-checked creation: the lock is taken only while instance is still null, and the second
     * check stops two racing threads from both constructing it.
     */
    public static ObtaLinAnalyticsHelper getInstance() {
        if (null == instance) {
            synchronized (ObtaLinAnalyticsHelper.class) {
                if (null == instance) {
                    instance = new ObtaLinAnalyticsHelper();
                }
            }
        }

        return instance;
    }

    public ObtaLinAnalyticsHelper() {
        analytics = GoogleAnalyticsManager.getInstance();
    }

    public void logDownloadDuration(String songName, int seconds) {
        // The label joins name and duration with a colon, so a song "abc" taking 12 seconds is
        // sent as "abc:12".
        analytics.logEvent("下载伴奏", "下载耗时", songName + ":" + seconds);
    }

    public void logDownloadSuccess() {
        analytics.logEvent("下载伴奏", "下载成功", null);
    }

    public void logDownloadFailureEvent() {
        analytics.logEvent("下载伴奏", "下载失败", null);
    }
}
