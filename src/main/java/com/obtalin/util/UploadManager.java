/*
 * Sends one file with a set of form fields as a multipart POST to the API url from URLConst,
 * through the HTTP client held by SongDataMgr. A success calls onProgress, onResult and onComplete
 * in that order in one posted step; a non-2xx status or any exception calls onError only.
 */
package com.obtalin.util;

import com.obtalin.AppApplication;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.url.URLConst;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads one file with form fields (multipart, file part "file") to the app's server. upload()
 * blocks, so it runs off the main thread; the listener hears the result on the main thread.
 */
public class UploadManager {
    public interface OnUploadListener {
        void onProgress(UploadManager uploadManager, String filePath, long progress, long totalLength);

        void onResult(UploadManager uploadManager, String filePath, String result);

        void onError(UploadManager uploadManager, String filePath, int resultCode, Exception throwable);

        void onComplete(String fileName);
    }

    public final File file;
    /**
     * Each entry becomes a text part ahead of the file part; it must not be null, since upload
     * iterates it.
     */
    public final HashMap<String, String> params;
    public final OnUploadListener listener;

    public UploadManager(File file, HashMap<String, String> params, OnUploadListener listener) {
        this.file = file;
        this.params = params;
        this.listener = listener;
    }

    public void upload() {
        final String path = file.getAbsolutePath();
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.addFormDataPart(entry.getKey(), entry.getValue());
        }
        // The part name is fixed to "file"; the file goes as generic binary under its own name.
        body.addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")));
        Request request = new Request.Builder().url(URLConst.api()).post(body.build()).build();
        final UploadManager self = this;
        // try-with-resources closes the response and its body on every path, including the early
        // return below.
        try (Response response = SongDataMgr.getInstance().httpClient.newCall(request).execute()) {
            final int code = response.code();
            if (!response.isSuccessful()) {
                AppApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-2xx status is reported with the HTTP code and no exception, and
                        // the body is never read.
                        listener.onError(self, path, code, null);
                    }
                });
                return;
            }
            // The whole body is read as text here, on the calling thread, before anything is
            // posted.
            final String result = response.body().string();
            AppApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Progress is reported once only, at full length, as the request gives no
                    // running byte count.
                    listener.onProgress(self, path, file.length(), file.length());
                    listener.onResult(self, path, result);
                    listener.onComplete(file.getName());
                }
            });
        } catch (final Exception e) {
            AppApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Any exception, from building the request through reading the reply, is
                    // reported with code -1.
                    listener.onError(self, path, -1, e);
                }
            });
        }
    }
}
