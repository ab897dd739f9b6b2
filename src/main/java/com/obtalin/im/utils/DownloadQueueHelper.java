/*
 * Each construction replaces the static downloadTask with a fresh DownloadQueueTask; instance is
 * not assigned here.
 */
package com.obtalin.im.utils;

/**
 * Holds the one serial download queue that chat photos and voices share.
 */
public class DownloadQueueHelper {
    public static DownloadQueueHelper instance;
    public static DownloadQueueTask downloadTask;

    public DownloadQueueHelper() {
        downloadTask = new DownloadQueueTask();
    }
}
