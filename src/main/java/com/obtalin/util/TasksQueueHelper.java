/*
 * Keeps static registries of download tasks keyed by an int type, in two separate maps. Each map
 * is created on first use, and each task is created on first request and returned again on later
 * requests for that type. The upload maps are only declared here.
 */
package com.obtalin.util;

import android.util.SparseArray;

import com.obtalin.im.utils.DownloadQueueTask;
import com.obtalin.im.utils.UploadQueueTask;
import com.utils.LogUtils;

/**
 * 无论各种图，如地图等。材料的下载，还有上传请使用这个类
 */
public class TasksQueueHelper {
    public static SparseArray<UploadQueueTask> imageQueues;
    public static SparseArray<UploadQueueTask> voiceQueues;
    public static SparseArray<DownloadQueueTask> downloadTasks;
    public static SparseArray<DownloadQueueTask> secondaryDownloadTasks;

    public static DownloadQueueTask getDownloadTask(int type){
        if(downloadTasks == null){
            downloadTasks = new SparseArray<>();
        }
        // indexOfKey tells a stored entry from a missing one. The two maps are independent, so the
        // same type gets different tasks from getDownloadTask and getSecondaryDownloadTask.
        if(downloadTasks.indexOfKey(type) >=0){
            DownloadQueueTask task = downloadTasks.get(type);
            return task;
        }

        DownloadQueueTask downloadTask = new DownloadQueueTask();
        downloadTasks.put(type,downloadTask);
        return downloadTask;
    }

    public static DownloadQueueTask getSecondaryDownloadTask(int type){
        if(secondaryDownloadTasks == null){
            secondaryDownloadTasks = new SparseArray<>();
        }
        if(secondaryDownloadTasks.indexOfKey(type) >=0){
            DownloadQueueTask task = secondaryDownloadTasks.get(type);
            return task;
        }

        DownloadQueueTask downloadTask = new DownloadQueueTask();
        secondaryDownloadTasks.put(type,downloadTask);
        return downloadTask;
    }


    public static void log(String string){
        // All messages from this helper share the "TasksQueueHelper" log tag.
        LogUtils.logPrint("TasksQueueHelper",string);
    }
}
