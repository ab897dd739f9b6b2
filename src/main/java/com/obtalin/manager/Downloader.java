/*
 * Downloads every file a song needs, one at a time, then stores the song in the melody table.
 * startDownload registers the song under its id with progress 0, tells listeners it started and
 * calls downloadNext. downloadNext asks the song for its next URL, resolves a local path and hands
 * a request to the multi-thread download library. Each completed file calls downloadNext again,
 * until no URL is left and the song is recorded. tasks and progresses hold only unfinished songs,
 * and finishing, failing or cancelling removes the id from both.
 */
package com.obtalin.manager;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.aspsine.multithreaddownload.CallBack;
import com.aspsine.multithreaddownload.DownloadException;
import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.DownloadRequest;
import com.database.table.MelodyTable;
import com.obtalin.model.SongInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Downloads the files of songs to sing (original, pitch line, lyric, mv, accompaniment) one after
 * the other into the chosen-music folder, then records the song in the melody table. Listeners
 * in callBacks hear every step on the main thread.
 */
public class Downloader {
    public interface DownloadCallBack {
        void onStart(int songId);

        void onConnected();

        void onProgress(int songId, int progress);

        void onFinished(int songId);

        void onFailure(int songId);

        void onCanceled(int songId);

        void onPaused(int songId);

        void onStopped(int songId);
    }

    public static Downloader instance;

    public final DownloadManager client = DownloadManager.getInstance();
    // songs queued or downloading, by id
    public final SparseArray<SongInfo> tasks = new SparseArray<SongInfo>();
    public final SparseArray<SongInfo> downloadingSongs = tasks;
    public final SparseArray<SongInfo> downloadTasks = tasks;
    /**
     * Holds the last progress the library reported for the file now downloading, not for the whole
     * song.
     */
    public final SparseIntArray progresses = new SparseIntArray();
    public final ArrayList<DownloadCallBack> callBacks = new ArrayList<DownloadCallBack>();

    public static synchronized Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    public int getProgress(int songId) {
        // SparseIntArray returns 0 for an absent key, so unknown, finished and failed ids all read
        // as 0.
        return progresses.get(songId);
    }

    public int getStatus(int songId) {
        return getProgress(songId);
    }

    public SparseArray<SongInfo> getDownloadedSongs() {
        // Returns the live map of songs still queued or downloading; finished songs have already
        // been removed from it.
        return tasks;
    }

    public void startDownload(SongInfo info) {
        // A song already queued is ignored. A paused song also stays in tasks, so starting it
        // again returns here.
        if (tasks.indexOfKey(info.id) >= 0) {
            return;
        }
        tasks.put(info.id, info);
        progresses.put(info.id, 0);
        // Each loop walks a copy of callBacks, so a listener can add or remove listeners during
        // its callback without breaking the iteration.
        for (DownloadCallBack callBack : new ArrayList<DownloadCallBack>(callBacks)) {
            callBack.onStart(info.id);
        }
        downloadNext(info);
    }

    //getPlayPath 给出下一个未下载的文件，全部下载完成时为 null
    public void downloadNext(final SongInfo info) {
        final int id = info.id;
        String url = info.getPlayPath();
        if (url == null) {
            // Every file is present now, so the song is recorded before it leaves tasks and
            // listeners hear onFinished.
            MelodyTable.insert(info.toContentValues());
            tasks.remove(id);
            progresses.delete(id);
            for (DownloadCallBack callBack : new ArrayList<DownloadCallBack>(callBacks)) {
                callBack.onFinished(id);
            }
            return;
        }
        String path = DownloadMgr.resolveStoragePath(url, "obtalin/.music/chosen", false);
        // With no usable storage location the whole song fails and nothing is requested.
        if (path == null) {
            fail(id);
            return;
        }
        File file = new File(path);
        DownloadRequest request = new DownloadRequest.Builder().setUri(url).setFolder(file.getParentFile()).setName(file.getName()).build();
        // The URL also serves as the library's tag for this download.
        client.download(request, url, new CallBack() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onConnecting() {
            }

            @Override
            public void onConnected(long total, boolean isRangeSupport) {
                for (DownloadCallBack callBack : new ArrayList<DownloadCallBack>(callBacks)) {
                    callBack.onConnected();
                }
            }

            @Override
            public void onProgress(long finished, long total, int progress) {
                progresses.put(id, progress);
                for (DownloadCallBack callBack : new ArrayList<DownloadCallBack>(callBacks)) {
                    callBack.onProgress(id, progress);
                }
            }

            @Override
            public void onCompleted() {
                // A cancel or failure may have removed the id while this file finished, so the
                // chain continues only if the song is still queued.
                if (tasks.indexOfKey(id) >= 0) {
                    downloadNext(info);
                }
            }

            @Override
            public void onDownloadPaused() {
                for (DownloadCallBack callBack : new ArrayList<DownloadCallBack>(callBacks)) {
                    callBack.onPaused(id);
                }
            }

            @Override
            public void onDownloadCanceled() {
                tasks.remove(id);
                progresses.delete(id);
                for (DownloadCallBack callBack : new ArrayList<DownloadCallBack>(callBacks)) {
                    callBack.onCanceled(id);
                }
            }

            @Override
            public void onFailed(DownloadException e) {
                fail(id);
            }
        });
    }

    /**
     * Drops the song and its progress, then reports onFailure. It is used both for an unresolvable
     * path and for a library error.
     */
    public void fail(int id) {
        tasks.remove(id);
        progresses.delete(id);
        for (DownloadCallBack callBack : new ArrayList<DownloadCallBack>(callBacks)) {
            callBack.onFailure(id);
        }
    }
}
