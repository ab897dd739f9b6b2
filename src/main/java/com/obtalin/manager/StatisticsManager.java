/*
 * Logs one step of a flow, as category and action, through GoogleAnalyticsManager with a null
 * label.
 */
package com.obtalin.manager;

/**
 * Counts a step of a flow (category, action) in the usage statistics.
 */
public class StatisticsManager {
    public static void logEvent(String category, String action) {
        GoogleAnalyticsManager.getInstance().logEvent(category, action, null);
    }
}
