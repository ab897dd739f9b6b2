/*
 * Captures downloader, url and savePath at construction so the download can be queued for later;
 * run makes one downloadFile call on whatever thread executes it, with no retry and no result.
 */
package download;

import com.obtalin.util.HttpDownloader;

/**
 * Runs one HttpDownloader download on a pool thread.
 */
public final class DownloadRunnable implements Runnable {
    public final HttpDownloader downloader;
    public final String url;
    public final String savePath;

    public DownloadRunnable(HttpDownloader downloader, String url, String savePath) {
        this.downloader = downloader;
        this.url = url;
        this.savePath = savePath;
    }

    @Override
    public void run() {
        downloader.downloadFile(url, savePath);
    }
}
