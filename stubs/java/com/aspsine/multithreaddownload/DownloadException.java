// Stand-in for Aspsine MultiThreadDownload DownloadException: the library is not served.
package com.aspsine.multithreaddownload;

public class DownloadException extends Exception {
    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
