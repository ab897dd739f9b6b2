// Stand-in for Aspsine MultiThreadDownload DownloadManager: the library is not served.
// Downloads over HTTP into request.folder/request.name. When the server takes ranges, the file is longer than the
// single download size and the request is not a single task, the ranges go to threadNum threads at once.
// Callbacks come on the main thread; a cancel stops the transfer and deletes the partial file.
package com.aspsine.multithreaddownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, AtomicBoolean> running = new ConcurrentHashMap<>();
    private DownloadConfiguration config = new DownloadConfiguration();
    private ExecutorService executor;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, DownloadConfiguration configuration) {
        config = configuration;
        executor = Executors.newFixedThreadPool(configuration.maxThreadNum);
    }

    public void download(DownloadRequest request, String tag, CallBack callBack) {
        if (executor == null) {
            init(null, config);
        }
        AtomicBoolean canceled = new AtomicBoolean();
        if (running.putIfAbsent(tag, canceled) != null) {
            return;
        }
        post(callBack::onStarted);
        executor.execute(() -> {
            File file = new File(request.folder, request.name);
            try {
                run(request, file, canceled, callBack);
                if (canceled.get()) {
                    file.delete();
                    post(callBack::onDownloadCanceled);
                } else {
                    post(callBack::onCompleted);
                }
            } catch (Exception e) {
                file.delete();
                if (canceled.get()) {
                    post(callBack::onDownloadCanceled);
                } else {
                    post(() -> callBack.onFailed(new DownloadException(String.valueOf(e.getMessage()), e)));
                }
            } finally {
                running.remove(tag);
            }
        });
    }

    public void cancel(String tag) {
        AtomicBoolean canceled = running.get(tag);
        if (canceled != null) {
            canceled.set(true);
        }
    }

    private void run(DownloadRequest request, File file, AtomicBoolean canceled, CallBack callBack) throws Exception {
        post(callBack::onConnecting);
        HttpURLConnection conn = open(request.uri, "bytes=0-");
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            conn.disconnect();
            throw new IOException("HTTP " + code);
        }
        long total = conn.getContentLengthLong();
        boolean rangeSupport = code == HttpURLConnection.HTTP_PARTIAL;
        post(() -> callBack.onConnected(total, rangeSupport));
        if (request.folder != null) {
            request.folder.mkdirs();
        }
        AtomicLong finished = new AtomicLong();
        int threads = Math.min(config.threadNum, config.maxThreadNum);
        if (!rangeSupport || request.singleTask || total <= config.singleDownloadSize || threads <= 1) {
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(0);
                copy(conn, out, 0, total, finished, canceled, callBack);
            }
            return;
        }
        conn.disconnect();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(total);
        }
        ExecutorService parts = Executors.newFixedThreadPool(threads);
        try {
            List<Future<?>> futures = new ArrayList<>();
            long block = total / threads;
            for (int i = 0; i < threads; i++) {
                long start = i * block;
                long end = i == threads - 1 ? total - 1 : start + block - 1;
                futures.add(parts.submit(() -> {
                    HttpURLConnection c = open(request.uri, "bytes=" + start + "-" + end);
                    try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                        copy(c, out, start, total, finished, canceled, callBack);
                    }
                    return null;
                }));
            }
            for (Future<?> f : futures) {
                f.get();
            }
        } finally {
            parts.shutdownNow();
        }
    }

    private HttpURLConnection open(String uri, String range) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(config.connectTimeout);
        conn.setReadTimeout(config.readTimeout);
        conn.setRequestProperty("Range", range);
        return conn;
    }

    private void copy(HttpURLConnection conn, RandomAccessFile out, long offset, long total,
                      AtomicLong finished, AtomicBoolean canceled, CallBack callBack) throws IOException {
        try (InputStream in = conn.getInputStream()) {
            out.seek(offset);
            byte[] buf = new byte[8192];
            int n;
            int lastProgress = -1;
            while (!canceled.get() && (n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                long done = finished.addAndGet(n);
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    post(() -> callBack.onProgress(done, total, progress));
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
