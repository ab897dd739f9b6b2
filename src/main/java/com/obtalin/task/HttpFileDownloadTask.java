/*
 * Downloads a URL into a ".tmp" file on a worker thread and reports progress and results to
 * listeners on the main thread. doTask follows HTTP redirects itself, streams a 2xx body to disk
 * under a per-path write lock, and renames the file to drop ".tmp" only when the status is 200.
 * The notify and updateState methods post Messages to the shared main-looper
 * DownloadMessageHandler, which calls each registered HttpDownloadHandler. They post nothing while
 * the listener list is empty, so addHandler must be called before doTask.
 */
package com.obtalin.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obtalin.util.AppUtils;
import com.obtalin.util.ExceptionLogUtil;
import com.task.Task;
import com.utils.LockFactory;
import com.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpFileDownloadTask extends Task {
    private static final String TAG = "HttpFileDownloadTask";
    /**
     * One handler on the main looper is shared by every task, so all listener callbacks run on the
     * main thread in the order the messages were posted.
     */
    public static final DownloadMessageHandler mainHandler = new DownloadMessageHandler(Looper.getMainLooper());
    public final CopyOnWriteArrayList<HttpDownloadHandler> listeners; // 支持遍历时修改
    public final String url;
    public final int taskId;
    public String savePath;
    public final boolean overwrite;
    /**
     * Holds -1 until notifyFinished stores the final code: the HTTP status, -1 for an error, or -2
     * for a cancel or a failed mkdir.
     */
    public int result = -1;


    public HttpFileDownloadTask(String url, String fileName, int id) {
        this.url = url;
        // The body is written to this ".tmp" path first, and doTask strips the last four
        // characters after a 200 response.
        this.savePath = fileName + ".tmp";
        overwrite = true;
        this.taskId = id;
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Thrown inside the write loop so that a cancel reaches the inner catch, where it becomes code
     * -2 and is not reported as an error.
     */
    public static class CancelException extends Exception {
        public CancelException(String pStr) {
            super(pStr);
        }

        public CancelException(String pStr, Throwable pThr) {
            super(pStr, pThr);
        }

    }

    /**
     * DownloadMessageHandler calls these on the main thread; the savePath passed to
     * onFileDownloadFinish is read when the message is handled, so it is the renamed path after a
     * 200.
     */
    public interface HttpDownloadHandler {
        public void onFileDownloadFinish(int id, int retCode, String url, String savePath);

        public void onFileDownloading(int id, String url, long total, long current);
    }








    @Override
    public void cancel() {
        super.cancel();
        // Resets the state to STATE_INIT and, if there are listeners, posts a state message.
        updateState(STATE_INIT);
    }

    @Override
    public final void doTask() {
        if (isTaskCancel()) {
            return;
        }
        LogUtils.logDebug(TAG, "downloading _url:" + url + ",id:"
                + taskId);

        int ret = -1;

        // 提前检查文件是否存在
        File finalFile = new File(savePath);
        if (!overwrite && finalFile.exists()) {
            ret = HttpURLConnection.HTTP_OK;
            notifyFinished(ret);
            return;
        }

        // 根据path去创建目录
        String parent = finalFile.getParent();
        if (parent == null) { // 目标路径不合法
            throw new IllegalArgumentException("path name illegal:" + savePath);
        }
        // mkdir creates only the last directory level, so if a higher directory is also missing
        // the call fails and the task finishes with -2.
        File file = new File(parent);
        if (!file.exists()) {
            if (!file.mkdir()) {
                LogUtils.logPrint(TAG, "make dir[%s] failed!",
                        parent);
                ret = -2;
                notifyFinished(ret);
                return;
            }
        }

        HttpURLConnection con = null;
        BufferedInputStream dataInput = null;
        BufferedOutputStream dataOutput = null;

        // The lock comes from LockFactory and is keyed by savePath. It is held through the whole
        // request and file write, and it is released in the outer finally.
        ReentrantReadWriteLock.WriteLock lock = LockFactory
                .getLock(savePath).writeLock();

        try {

            updateState(STATE_LOADING);
            // Sends a first progress message before any connection is opened, so listeners hear
            // about the task at once.
            notifyProgress(111L, 0L);
            lock.lock();
            String location = url;
            int maxRedirect = 0;
            // Automatic redirects are turned off below, so this loop handles 3xx responses itself,
            // follows at most five hops and opens a new connection for each hop.
            while (maxRedirect < 5) {
                URL urlObj = new URL(location);
                con = (HttpURLConnection) urlObj.openConnection();
                con.setChunkedStreamingMode(8 * 1024);
                // A connect or read that takes longer than 5 seconds throws, and the outer catch
                // turns that into -1.
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                con.setRequestMethod("GET");
                con.setInstanceFollowRedirects(false);
                if (con instanceof HttpsURLConnection) {
                    SSLContext sslContext = createSslContext();
                    // createSslContext returns null if TLS setup failed, and the connection then
                    // keeps its default socket factory and hostname verifier.
                    if (sslContext != null) {
                        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                        ((HttpsURLConnection) con).setSSLSocketFactory(sslSocketFactory);
                        ((HttpsURLConnection) con).setHostnameVerifier(HOSTNAME_VERIFIER);
                    }
                }
                int httpStatusCode = con.getResponseCode();
                // Any status outside 300..399 ends the loop, so a 2xx, 4xx or 5xx response is
                // handled after it.
                if (httpStatusCode < 300 || httpStatusCode >= 400) {
                    break;
                }
                location = con.getHeaderField("Location");
                // A 3xx response without a Location header stops here; its status becomes ret and
                // no file is written.
                if (TextUtils.isEmpty(location)) {
                    break;
                }
                location = new URL(urlObj, location).toString();
                maxRedirect ++;
                con.disconnect();
            }

            int httpStatusCode = con.getResponseCode();
            ret = httpStatusCode;
            // Only a 2xx status streams the body; any other status is passed through as the finish
            // code.
            if (httpStatusCode >= 200 && httpStatusCode < 300) {
                try {
                    dataOutput = new BufferedOutputStream(new FileOutputStream(
                            finalFile));

                    // 获取返回结果长度
                    long totalLength = con.getContentLength();

                    // 写文件
                    dataInput = new BufferedInputStream(con.getInputStream());
                    int read;
                    byte[] buffer = new byte[4 * 1024];
                    long currentLen = 0;

                    // Cancellation is checked before the first read and again after each chunk is
                    // written; the partly written file is deleted in the catch below.
                    if (isTaskCancel()) {
                        throw new CancelException("user is cancel");
                    }
                    LogUtils.logPrint(TAG, "write data begin:" + this);
                    while ((read = dataInput.read(buffer)) != -1) {
                        dataOutput.write(buffer, 0, read);
                        if (isTaskCancel()) {
                            throw new CancelException("user is cancel");
                        }
                        currentLen += read;
                        // Posts one progress message for each read, which returns at most 4 KB at
                        // a time.
                        notifyProgress(totalLength, currentLen);
                    }
                    dataOutput.flush();

                    notifyProgress(totalLength, currentLen);
                } catch (Exception e) {
                    e.printStackTrace();
                    finalFile.delete();
                    // A CancelException maps to -2 and is not reported; any other failure maps to
                    // -1 and is passed to ExceptionLogUtil.
                    ret = e instanceof CancelException ? -2 : -1;
                    if (ret == -1) {
                        ExceptionLogUtil.reportException(e);
                    }
                } finally {
                    AppUtils.closeQuietly(dataInput, dataOutput);
                }
            }
        } catch (Exception e) {
            // Catches failures outside the write, such as a malformed URL, a connect error or a
            // timeout, removes the file and sets -1.
            finalFile.delete();
            ret = -1;
        } finally {
            lock.unlock();
            LogUtils.logDebug(TAG, "_url:" + url + ",id:"
                    + taskId);

        }

        // Only exactly 200 triggers the rename; any other 2xx code leaves the body at the ".tmp"
        // path and is reported as it is.
        if (ret == HttpURLConnection.HTTP_OK) {
            // 去掉 .tmp 后缀
            File cacheFile = new File(savePath.substring(0, savePath.length() - 4));
            finalFile.renameTo(cacheFile);
            savePath = cacheFile.getAbsolutePath();
        }

        notifyFinished(ret);

    }

    /**
     * Call this before doTask, because the notify methods drop their message while the list is
     * empty.
     */
    public final void addHandler(HttpDownloadHandler listener) {
        listeners.add(listener);
    }

    public final void notifyFinished(int ret) {
        LogUtils.logDebug(TAG, "doTask:%s,ret:%d", url, ret);
        // The result and the LOADED state are set before the finish message is posted, so a
        // listener that reads them sees the final values.
        result = ret;
        updateState(STATE_LOADED);
        if (!listeners.isEmpty()) {
            Message msg = new Message();
            msg.what = MSG_DOWNLOAD_FINISH;
            msg.obj = this;
            msg.arg1 = taskId;
            msg.arg2 = ret;
            mainHandler.sendMessage(msg);
        }
    }

    public final void notifyProgress(long totalLen, long currentLen) {
        // Message arguments are ints, so both lengths are narrowed with a cast, and values above
        // the int range wrap.
        int current = (int) currentLen;
        if (!listeners.isEmpty()) {
            Message msg = new Message();
            msg.obj = this;
            msg.what = MSG_DOWNLOADING;
            msg.arg1 = (int) totalLen;
            msg.arg2 = current;
            mainHandler.sendMessage(msg);
        }
    }


    public static final HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Passing null key and trust managers to init selects the platform defaults. The method
     * returns null if getInstance or init throws.
     */
    public static SSLContext createSslContext() {
        SSLContext sslContext = null;

        try {
            sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sslContext;
    }

    /**
     * Message kinds: a state change, progress, and finish.
     */
    private final static int MSG_DOWNLOADING_STATE = 1;
    private final static int MSG_DOWNLOADING = 2;
    private final static int MSG_DOWNLOAD_FINISH = 3;

    public static final class DownloadMessageHandler extends
            Handler {

        public DownloadMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Every message sent by this class sets obj to the posting task. Messages are dropped
            // once that task reports isTaskCancel().
            HttpFileDownloadTask task = (HttpFileDownloadTask) msg.obj;
            if (task.isTaskCancel()) {
                return;
            }
            String url = task.url;
            // CopyOnWriteArrayList iterates over a snapshot, so a listener that adds or removes
            // listeners in its callback does not affect this loop.
            for (HttpDownloadHandler li : task.listeners) {
                if (msg.what == MSG_DOWNLOAD_FINISH) {
                    li.onFileDownloadFinish(msg.arg1, msg.arg2, url, task.savePath);
                } else if (msg.what == MSG_DOWNLOADING) {
                    li.onFileDownloading(task.taskId, task.url, msg.arg1, msg.arg2);
                }
            }

        }


    }

    /**
     * Stores the new state, and if there are listeners, posts a MSG_DOWNLOADING_STATE message,
     * which handleMessage passes to no callback.
     */
    public final void updateState(int state) {
        this.state = state;
        LogUtils.logPrint(TAG, "state:%d", state);
        if (!listeners.isEmpty()) {
            Message msg = new Message();
            msg.obj = this;
            msg.what = MSG_DOWNLOADING_STATE;
            msg.arg1 = taskId;
            msg.arg2 = state;
            mainHandler.sendMessage(msg);
        }
    }

    private static final int STATE_LOADED       = 1;
    private static final int STATE_INIT         = 0;
    private static final int STATE_LOADING      = 2;

    public int state = STATE_INIT;
}
