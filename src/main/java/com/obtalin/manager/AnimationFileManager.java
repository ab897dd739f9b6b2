/*
 * Downloads and caches gift and accessory animation files, running at most three downloads at a
 * time when they are started through the waiting queue. Each AnimationCache subclass owns a root
 * directory and a type id (0 for big gifts, 1 for accessories), and cacheTypes finds it by that
 * id. downloadIfMissing checks the cache and marks the url in downloadingKeys. The cache then
 * builds a DownloadTask, which enqueueOrDownload places in waitingQueue and later moves into
 * downloaders once a slot is free. finishDownload clears the key from both collections, refills
 * slots from the queue and then notifies the PendingCallbacks stored under that key in listeners.
 */
package com.obtalin.manager;

import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.http.volley.DataFilter;
import com.obtalin.AppCacheDir;
import com.obtalin.ktv.KtvLivePresenter;
import com.obtalin.ktv.data.IKtvAnimationInfo;
import com.obtalin.url.URLParam;
import com.obtalin.util.HttpDownloader;
import com.obtalin.util.StringJoins;
import com.task.HttpJsonTask;
import com.task.TaskManager;
import com.utils.FileUtils;
import com.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import download.DownloadRunnable;

/**
 * 统一管理礼物动画文件的下载和缓存。
 */
public class AnimationFileManager {

    /**
     * Receives whether a download succeeded, together with the info object it was registered with.
     */
    public interface Listener {
        void onLoaded(boolean success, IKtvAnimationInfo info);
    }

    public static AnimationFileManager instance;

    /**
     * Uses the same key as downloaders and downloadingKeys, so finishDownload clears all three
     * with one string.
     */
    public final HashMap<String, LinkedList<PendingCallback>> listeners = new HashMap<>();
    /**
     * Urls already requested, so downloadIfMissing does not request the same url again while it is
     * still in progress.
     */
    public final HashSet<String> downloadingKeys = new HashSet<>();
    public final SparseArray<AnimationCache> cacheTypes = new SparseArray<>();
    /**
     * Tasks waiting for a free slot. DownloadTask equality uses only type and id, so a second task
     * for the same subtype is not queued even if its url differs.
     */
    public final LinkedList<DownloadTask> waitingQueue = new LinkedList<>();
    /**
     * Active downloads keyed by url. Its size is what startWaitingDownloads holds below three.
     */
    public final HashMap<String, HttpDownloader> downloaders = new HashMap<>();

    public static AnimationFileManager getInstance() {
        if (instance == null) {
            instance = new AnimationFileManager();
        }
        return instance;
    }

    public AnimationFileManager() {
        new DataFilter().addFilter("tool.getGiftList");
        AnimationCache bigCache = new BigAnimationCache(this, AppCacheDir.ensureSubDir(AppCacheDir.cacheRootDir, ".big_animation"));
        AnimationCache accessoryCache = new AccessoryAnimationCache(this, AppCacheDir.ensureSubDir(AppCacheDir.cacheRootDir, ".accessory_animation"));
        for (AnimationCache cache : new AnimationCache[]{bigCache, accessoryCache}) {
            cacheTypes.put(cache.getType(), cache);
        }
    }


    public final void loadAnimationList() {
        HttpJsonTask bigGiftTask = new HttpJsonTask();
        URLParam bigGiftUrl = new URLParam("tool.getGiftList");
        bigGiftUrl.putInt("withBig", 1);
        bigGiftUrl.putInt("roomId", 0);
        String body1 = bigGiftUrl.buildEncodedQuery(true);
        bigGiftTask.method = "POST";
        bigGiftTask.params = body1;
        bigGiftTask.setCallback(new GiftAnimationHandler(this));
        TaskManager.getInstance().addTask(bigGiftTask);

        HttpJsonTask accessoryTask = new HttpJsonTask();
        URLParam accessoryUrl = new URLParam("accessory.getCacheAccessoryList");
        String body2 = accessoryUrl.buildEncodedQuery(true);
        accessoryTask.method = "POST";
        accessoryTask.params = body2;
        accessoryTask.setCallback(new AnimationAccessoryHandler(this));
        TaskManager.getInstance().addTask(accessoryTask);
    }

    /**
     * Slots are freed and refilled before listeners run, so queued downloads start even if a
     * listener throws. Null callback entries are skipped.
     */
    public static void finishDownload(AnimationFileManager manager, String key, boolean success) {
        manager.downloadingKeys.remove(key);
        manager.downloaders.remove(key);
        manager.startWaitingDownloads();
        LinkedList<PendingCallback> callbacks = manager.listeners.remove(key);
        if (callbacks != null) {
            for (PendingCallback cb : callbacks) {
                if (cb != null) {
                    if (success) {
                        cb.listener.onLoaded(true, cb.info);
                    } else {
                        cb.listener.onLoaded(false, cb.info);
                    }
                }
            }
        }
    }

    public final void startWaitingDownloads() {
        // In the normal case each pass starts the head task, which enqueueOrDownload removes from
        // the queue and adds to downloaders. The loop therefore ends at three active downloads or
        // an empty queue.
        while (downloaders.size() < 3 && !waitingQueue.isEmpty()) {
            DownloadTask next = waitingQueue.get(0);
            enqueueOrDownload(next, false);
        }
    }

    /**
     * With addToQueue the task waits its turn behind the three-download cap. Without it, the task
     * starts immediately regardless of how many are running. A url that is already downloading is
     * ignored either way.
     */
    public final void enqueueOrDownload(DownloadTask task, boolean addToQueue) {
        if (downloaders.containsKey(task.url)) {
            return;
        }
        if (addToQueue) {
            if (!waitingQueue.contains(task)) {
                waitingQueue.add(task);
                startWaitingDownloads();
            }
        } else {
            waitingQueue.remove(task);
            AnimationCache cache = cacheTypes.get(task.type);
            HttpDownloader downloader = new HttpDownloader();
            downloader.callback = task;
            downloader.downloadCallback = cache;
            // 主线程上交给线程池下载
            if (Looper.myLooper() == Looper.getMainLooper()) {
                TaskManager taskManager = TaskManager.getInstance();
                DownloadRunnable runnable = new DownloadRunnable(downloader, task.url, task.localPath);
                synchronized (taskManager) {
                    taskManager.executor.submit(runnable);
                }
            } else {
                downloader.downloadFile(task.url, task.localPath);
            }
            downloaders.put(task.url, downloader);
        }
    }

    /**
     * The type must be one registered in cacheTypes. Empty urls, files already complete on disk
     * and urls already requested are skipped.
     */
    public final void downloadIfMissing(int type, int fileType, int subtype, String url) {
        AnimationCache cache = cacheTypes.get(type);
        if (!TextUtils.isEmpty(url)) {
            if (!cache.isDownloaded(fileType, subtype, url)) {
                if (!downloadingKeys.contains(url)) {
                    downloadingKeys.add(url);
                    FileUtils.prepareDir(cache.getDir(subtype));
                    cache.createAndEnqueue(url, fileType, subtype, true);
                }
            }
        }
    }

    public final String getFilePath(int type, int subtype) {
        AnimationCache cache = cacheTypes.get(type);
        // Returns null for a type with no registered cache.
        return cache != null ? cache.getDir(subtype) : null;
    }

    public static final class PendingCallback {
        public Listener listener;
        public IKtvAnimationInfo info;
    }

    /**
     * id holds the subtype the file belongs to, and type holds the owning cache's getType value.
     */
    public static final class DownloadTask {
        public int id;
        public int type;
        public int fileType;
        public String localPath;
        public String url;

        public DownloadTask() {
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof DownloadTask)) {
                return false;
            }
            DownloadTask other = (DownloadTask) o;
            return this.type == other.type && this.id == other.id;
        }

        @Override
        public final int hashCode() {
            // Built from the same two fields equals uses, so equal tasks hash alike in
            // waitingQueue lookups.
            return (type * 31) + id;
        }
    }

    public static abstract class AnimationCache implements HttpDownloader.Callback {
        public final AnimationFileManager manager;
        public final String rootDir;

        public abstract int getType();

        public AnimationCache(AnimationFileManager manager, String rootDir) {
            this.manager = manager;
            this.rootDir = rootDir;
        }

        public final String getDir(int subtype) {
            // The subtype is appended with no separator inserted. For example, rootDir "x/" and
            // subtype 7 give "x/7".
            return this.rootDir + subtype;
        }

        public final void createAndEnqueue(String url, int fileType, int subtype, boolean addToQueue) {
            String localPath = getDir(subtype) + File.separator;
            // fileType 1 saves as animation.zip, 3 as gift.svga and 5 as gift.pag. Any other value
            // leaves localPath as the directory path ending in a separator.
            if (fileType == 1) {
                localPath = StringJoins.concat(localPath, "animation.zip");
            } else if (fileType == 3) {
                localPath = StringJoins.concat(localPath, "gift.svga");
            } else if (fileType == 5) {
                localPath = StringJoins.concat(localPath, "gift.pag");
            }
            DownloadTask task = new DownloadTask();
            task.type = getType();
            task.id = subtype;
            task.fileType = fileType;
            task.url = url;
            task.localPath = localPath;
            manager.enqueueOrDownload(task, addToQueue);
        }

        /**
         * A subtype counts as downloaded only when the directory holds both a file named by the
         * MD5 hex of the url and the data file. The data file is gift.svga for fileType 3,
         * gift.pag for 5, and data.json for anything else.
         */
        public final boolean isDownloaded(int fileType, int subtype, String url) {
            if (!TextUtils.isEmpty(url)) {
                String dir = getDir(subtype);
                File download = new File(dir, Utils.md5Hex(url));
                String dataName = "data.json";
                if (fileType == 3) {
                    dataName = "gift.svga";
                } else if (fileType == 5) {
                    dataName = "gift.pag";
                }
                File data = new File(dir, dataName);
                if (download.exists() && download.isFile() && data.exists()) {
                    return true;
                }
            }
            return false;
        }
    }

    public static final class BigAnimationCache extends AnimationCache {
        public BigAnimationCache(AnimationFileManager manager, String rootDir) {
            super(manager, rootDir);
        }

        @Override
        public final int getType() {
            return 0;
        }
    }

    public static final class AccessoryAnimationCache extends AnimationCache {
        public AccessoryAnimationCache(AnimationFileManager manager, String rootDir) {
            super(manager, rootDir);
        }

        @Override
        public final int getType() {
            return 1;
        }
    }
}
