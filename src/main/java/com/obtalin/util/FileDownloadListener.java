/*
 * Adapts HttpFileDownloadTask's download callbacks to a lyric listener, which is called once when
 * the download ends.
 */
package com.obtalin.util;

import com.obtalin.task.HttpFileDownloadTask;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * Hands a downloaded lyric file to a LyricUtils.Listener; a failed download (code other than
 * 200) gives it null.
 */
public class FileDownloadListener implements HttpFileDownloadTask.HttpDownloadHandler {
    public final LyricUtils.Listener listener;

    public FileDownloadListener(LyricUtils.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onFileDownloadFinish(int id, int retCode, String url, String savePath) {
        // The task id and url are not used; only a 200 code yields a File at savePath.
        listener.onLyricLoaded(retCode == HttpURLConnection.HTTP_OK ? new File(savePath) : null);
    }

    @Override
    public void onFileDownloading(int id, String url, long total, long current) {
    }
}
