/*
 * Downloads a remote file over HTTP or HTTPS to a local path, resuming from the size of any file
 * already there, and then processes it for an AnimationFileManager. downloadFile follows up to
 * five redirects by hand, streams a 2xx body into the target file and passes the file to
 * handleDownloadedFile. Depending on the task's fileType, that method unzips an archive, extracts
 * PAG audio or accepts the single file. downloadCallback supplies the manager and the save
 * directory, and callback supplies the task id and type. Results reach the manager as tasks posted
 * to the main handler.
 */
package com.obtalin.util;

import android.os.RemoteException;
import android.text.TextUtils;

import callback.AnimationFailTask;

import com.obtalin.AppApplication;
import com.obtalin.activity.DelayedTaskRunnable;
import com.obtalin.ktv.data.IKtvAnimationInfo;
import com.obtalin.manager.AnimationFileManager;
import com.utils.FileUtils;
import com.utils.LogUtils;
import com.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.libpag.PAGFile;

public class HttpDownloader {

    /**
     * Supplies the task id and fileType that choose the save directory and the processing step;
     * when null, a finished download is reported as failed.
     */
    public AnimationFileManager.DownloadTask callback;
    /**
     * Supplies the manager and the directory lookup; when null, no success or failure is posted.
     */
    public AnimationFileManager.AnimationCache downloadCallback;
    public final DefaultHostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

    /**
     * Uses the platform default key and trust managers. Returns null if creation or init throws,
     * and downloadFile then keeps the connection's own socket factory and hostname verifier.
     */
    public static SSLContext createSslContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // platform default trust managers
            sslContext.init(null, null, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    public final void downloadFile(String url, final String savePath) {
        long startPos = 0;
        File targetFile = new File(savePath);
        // An existing file is treated as a partial download and its length becomes the Range
        // start; e.g. 1000 bytes on disk requests bytes=1000-.
        if (targetFile.exists()) {
            startPos = targetFile.length();
        } else {
            // Creates missing parent directories so the RandomAccessFile below can be opened.
            targetFile.getParentFile().mkdirs();
        }

        InputStream is = null;
        RandomAccessFile downloadFile = null;
        HttpURLConnection connection = null;
        try {
            URL url_ = new URL(url);
            String result;
            int redirectCount = 0;
            // Each pass opens a new connection; only 3xx responses count toward the limit of five
            // passes.
            do{
                connection = (HttpURLConnection) url_.openConnection();
                connection.setChunkedStreamingMode(8192);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("GET");

                // 实现策略是在获取到数据流之前，把所有的302都处理完
                connection.setInstanceFollowRedirects(false);

                // The Range header is set again on every pass because each redirect builds a new
                // request.
                if (startPos > 0) {
                    connection.setRequestProperty("Range", "bytes=" + startPos + "-");
                }
                if (connection instanceof HttpsURLConnection) {
                    SSLContext sslContext = createSslContext();
                    if (sslContext != null) {
                        SSLSocketFactory ssc = sslContext.getSocketFactory();
                        ((HttpsURLConnection) connection).setSSLSocketFactory(ssc);
                        ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                    }
                }
                // 判断是否是302
                int code = connection.getResponseCode();
                // Any 3xx is treated as a redirect. A missing Location ends the loop with that 3xx
                // response, which then fails the 2xx check below.
                if(code >= 300 && code < 400){
                    redirectCount++;
                    result = connection.getHeaderField("Location");
                    if (TextUtils.isEmpty(result))
                        break;
                    //重新获取一个URL，开始新的循环
                    url_ = new URL(url_, result);
                    // 头重新获取一个connection
                    connection.disconnect();
                }
                else{
                    break;
                }
            }while(redirectCount < 5);

            LogUtils.logDebug("HttpDownloader", "startDownload %s, startPos %d, savePath %s", url, startPos, savePath);

            int responseCode = connection.getResponseCode();
            // Accepts any 2xx, including 206 for a resumed range; a 206 body is written starting at
            // startPos, any other body replaces the file from the start.
            if (responseCode >= HttpsURLConnection.HTTP_OK && responseCode < HttpsURLConnection.HTTP_MULT_CHOICE) {
                // "rwd" mode writes the file content through to storage on each write.
                downloadFile = new RandomAccessFile(targetFile, "rwd");
                if (responseCode != HttpsURLConnection.HTTP_PARTIAL) {
                    startPos = 0;
                    downloadFile.setLength(0);
                }
                downloadFile.seek(startPos);
                is = connection.getInputStream();
                byte[] b = new byte[4096];
                int j;
                while ((j = is.read(b)) != -1) {
                    downloadFile.write(b, 0, j);
                }

                // Called only after the whole body has been written. An exception while streaming
                // skips this call and leaves the partial file, whose length becomes the resume
                // point on the next call.
                handleDownloadedFile(targetFile, url);
            } else {
                LogUtils.logPrint("HttpDownloader", "request failed by response code:%d", responseCode);
                // Throwing sends non-2xx replies down the same failure path as I/O errors.
                throw new RemoteException("request failed by response code:" + responseCode);
            }
        } catch (Exception e) {
            LogUtils.logErrorWithStack("HttpDownloader", e, "Download error:%s, savePath:%s", url, savePath);
            e.printStackTrace();
            LogUtils.logErrorWithStack("HttpDownloader", e, "onFail" + savePath);
            // Failure is reported only when downloadCallback is set, and the posted
            // AnimationFailTask carries the URL passed in, not the redirected one.
            AnimationFileManager.AnimationCache cb = downloadCallback;
            if (cb != null) {
                LogUtils.logPrint("AnimationFileManager", "onDownloadFail:" + url + ", " + savePath + ", " + e);
                AnimationFileManager manager = cb.manager;
                AppApplication.getMainHandler().post(new AnimationFailTask(4, manager, url));
            }
        } finally {
            AppUtils.closeQuietly(is, downloadFile);
        }
    }

    /**
     * Decides success from the task's fileType. It posts a DelayedTaskRunnable when processing
     * succeeds, an AnimationFailTask otherwise, and nothing when downloadCallback is null.
     */
    public final void handleDownloadedFile(File downloadFile, String remoteUrl) {
        LogUtils.logDebug("HttpDownloader", "onSuccess %s", downloadFile.getAbsolutePath());
        AnimationFileManager.AnimationCache cb = downloadCallback;
        if (cb == null) {
            return;
        }
        AnimationFileManager.DownloadTask task = callback;
        AnimationFileManager manager = cb.manager;
        LogUtils.logInfo("AnimationFileManager", "onDownloadSuccess:" + remoteUrl);
        if (task != null) {
            // A task's files go into the directory AnimationCache returns for its id; an empty
            // download skips processing and counts as a failure.
            String saveDir = cb.getDir(task.id);
            if (downloadFile.length() > 0) {
                String dirPath = saveDir + File.separator;
                int type = task.fileType;
                boolean success;
                if (type == 1) {
                    // zip archive: extract into the save directory
                    File dir = new File(dirPath);
                    if (!dir.exists() || !dir.isDirectory()) {
                        dir.mkdirs();
                    }
                    // Becomes true only when every entry was read without an exception; only then
                    // is the archive deleted.
                    boolean unzipped = false;
                    ZipInputStream zipIn = null;
                    FileOutputStream out = null;
                    try {
                        zipIn = new ZipInputStream(new FileInputStream(downloadFile));
                        LogUtils.logDebug("AppUtils", "startUnZip %s to %s", downloadFile.getAbsolutePath(), dirPath);
                        ZipEntry entry;
                        while ((entry = zipIn.getNextEntry()) != null) {
                            String name = entry.getName();
                            // Directory entries are skipped because the parent directories of each
                            // file entry are created below.
                            if (entry.isDirectory()) {
                                continue;
                            }
                            LogUtils.logDebug("AppUtils", "unZipFile %s", name);
                            File entryFile = new File(dirPath + name);
                            // skip entries that would end up outside the target directory
                            if (!entryFile.getCanonicalPath().startsWith(dirPath)) {
                                continue;
                            }
                            File parentFile = entryFile.getParentFile();
                            if (parentFile == null) {
                                continue;
                            }
                            if (!parentFile.exists()) {
                                parentFile.mkdirs();
                            }
                            // Each file entry gets its own stream, which is closed and set to null
                            // after copying so the finally block does not close it again.
                            out = new FileOutputStream(entryFile);
                            byte[] bs = new byte[1024];
                            int read;
                            // zipIn.read returns -1 at the end of the current entry, not at the
                            // end of the archive.
                            while ((read = zipIn.read(bs)) != -1) {
                                out.write(bs, 0, read);
                                out.flush();
                            }
                            AppUtils.closeQuietly(out);
                            out = null;
                        }
                        unzipped = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.logThrowable("AppUtils", e);
                    } finally {
                        AppUtils.closeQuietly(zipIn);
                        AppUtils.closeQuietly(out);
                    }
                    if (unzipped) {
                        FileUtils.deleteFile(downloadFile);
                    }
                    success = unzipped;
                } else if (type == 5) {
                    // PAG file: extract its embedded audio next to it
                    ByteBuffer buffer = PAGFile.Load(downloadFile.getAbsolutePath()).audioBytes();
                    // The audio is written as audio.mp3 next to the downloaded file; no file is
                    // written when the PAG has no audio bytes.
                    File audioFile = new File(downloadFile.getParentFile(), "audio.mp3");
                    if (buffer != null && buffer.remaining() > 0) {
                        InputStream in = new ByteBufferInputStream(buffer);
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(audioFile);
                            byte[] bs = new byte[1024];
                            int read;
                            while ((read = in.read(bs)) > 0) {
                                out.write(bs, 0, read);
                            }
                        } catch (Exception e) {
                            LogUtils.logThrowable("FileUtils", e);
                        } finally {
                            FileUtils.closeAll(out, in);
                        }
                    }
                    // Success is set whether or not audio was found or written, because write
                    // errors are only logged.
                    success = true;
                } else {
                    // Other types succeed only when IKtvAnimationInfo.isSingleFile accepts them,
                    // and the file stays as downloaded.
                    success = IKtvAnimationInfo.isSingleFile(type);
                }
                if (success) {
                    try {
                        // Creates an empty file in the save directory, named by
                        // Utils.toFileName(remoteUrl); if creating it fails, the error is only
                        // printed and success is still posted.
                        new File(dirPath, Utils.toFileName(remoteUrl)).createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    AppApplication.getMainHandler().post(new DelayedTaskRunnable(1, manager, remoteUrl));
                    return;
                }
            }
        }
        // Reached when the task is null, the download is empty or the processing step did not
        // succeed.
        AppApplication.getMainHandler().post(new AnimationFailTask(4, manager, remoteUrl));
    }

    public interface Callback {
    }
}
