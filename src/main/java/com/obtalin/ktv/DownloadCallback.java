/*
 * Download handler that removes the URL of a finished download from
 * KtvSoundPoolManager.downloadingUrls, whatever the result code, so that URL can be fetched again.
 */
package com.obtalin.ktv;

import com.obtalin.task.HttpFileDownloadTask;

/**
 * 音效下载回调
 */
public final class DownloadCallback implements HttpFileDownloadTask.HttpDownloadHandler {

    @Override
    public void onFileDownloadFinish(int result, int tag, String url, String filePath) {
        KtvSoundPoolManager.downloadingUrls.remove(url);
    }

    @Override
    public void onFileDownloading(int tag, String url, long totalLen, long downloadLen) {

    }
}
