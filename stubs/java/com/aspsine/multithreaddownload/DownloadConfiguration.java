// Stand-in for Aspsine MultiThreadDownload DownloadConfiguration: the library is not served.
package com.aspsine.multithreaddownload;

public class DownloadConfiguration {
    long singleDownloadSize = 1024 * 1024;
    int threadNum = 3;
    int maxThreadNum = 10;
    int connectTimeout = 10_000;
    int readTimeout = 10_000;

    public void setSingleDownloadSize(long singleDownloadSize) {
        this.singleDownloadSize = singleDownloadSize;
    }

    public void setThreadNum(int threadNum) {
        this.threadNum = threadNum;
    }

    public void setMaxThreadNum(int maxThreadNum) {
        this.maxThreadNum = maxThreadNum;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
