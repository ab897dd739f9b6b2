/*
 * Runs file downloads one at a time. enqueue builds an EasyDownloader that reports back to this
 * object, queues it, and stores the caller's listener under its URL. startNext launches the head
 * of the queue only while no task is counted as running. When a download succeeds or fails, the
 * count drops and the next queued download starts, then the caller's listener for that URL is
 * called and removed. The lock guards the queue and the listener map, and setting enabled to false
 * makes enqueue and both completion callbacks return at once.
 */
package com.obtalin.im.utils;

import com.obtalin.util.EasyDownloader;
import com.obtalin.util.EasyDownloader.OnEasyDownloadListener;
import com.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class DownloadQueueTask implements OnEasyDownloadListener {

    public final Object lock = new Object();
    /**
     * Keyed by URL, so enqueuing the same URL twice replaces the first listener. The surviving
     * listener is called once, when the first of those downloads finishes, and is then removed.
     */
    public final HashMap<String, OnEasyDownloadListener> listeners = new HashMap();
    public final LinkedList<EasyDownloader> downloadQueue = new LinkedList();
    /**
     * Downloads started and not yet reported back. startNext starts a new one only while this is
     * 0.
     */
    public int taskCount;
    public boolean enabled = true;

    public final void enqueue(String url, File targetFile, OnEasyDownloadListener listener) {
        if (!enabled) {
            return;
        }
        synchronized (lock) {
            // The downloader receives the target's parent directory path and file name separately,
            // with this object as its listener. targetFile must have a parent, because
            // getParentFile() returns null otherwise and getPath() would then throw.
            EasyDownloader downloader = new EasyDownloader(
                    url,
                    targetFile.getParentFile().getPath(),
                    targetFile.getName(),
                    this
            );
            downloadQueue.add(downloader);
            listeners.put(url, listener);
        }
        // Called outside the lock, because startNext takes the lock itself. It does nothing if a
        // download is already counted as running.
        startNext();
    }

    @Override
    public final void onError(int transactionId, String url, Exception e) {
        if (!enabled) {
            return;
        }
        if (taskCount > 0) {
            taskCount--;
        }
        // The next download starts before the failed URL's listener is called, so the queue keeps
        // moving even if that listener throws.
        startNext();

        synchronized (lock) {
            if (listeners != null && listeners.size() > 0 && listeners.containsKey(url)) {
                listeners.get(url).onError(transactionId, url, e);
            }
        }

        synchronized (lock) {
            if (listeners != null) {
                listeners.remove(url);
            }
        }
    }

    public final void onProgressChanged(String url, long current, long total, int index, int count) {
        LogUtils.logDebug("DownloadQueueTask", "progress %s %d/%d", url, current, total);
    }

    public final void startNext() {
        synchronized (lock) {
            if (downloadQueue != null && downloadQueue.size() > 0 && taskCount < 1) {
                EasyDownloader downloader = downloadQueue.removeFirst();
                if (downloader != null) {
                    LogUtils.logPrint("DownloadQueueTask", "开启任务 : " + downloader.url);
                    // DownloadThread is an inner class of EasyDownloader, so it is created on this
                    // downloader instance and runs on its own thread.
                    downloader.new DownloadThread().start();
                    taskCount++;
                }
            }
        }
    }

    @Override
    public final void onSuccess(String url) {
        if (!enabled) {
            return;
        }
        LogUtils.logPrint("DownloadQueueTask", "下成功 :  Url " + url + "   TaskIndex" + taskCount + "   Listeners : " + listeners.size());
        if (taskCount > 0) {
            taskCount--;
        }
        startNext();

        synchronized (lock) {
            if (listeners != null && listeners.size() > 0 && listeners.containsKey(url)) {
                listeners.get(url).onSuccess(url);
            }
        }

        synchronized (lock) {
            if (listeners != null) {
                listeners.remove(url);
            }
        }
    }
}
