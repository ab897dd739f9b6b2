/*
 * Resumable block upload of one file. prepareUploadInfo builds the per-block flags. When message 3
 * reports the auth, UploadHandlerCallback starts uploadBlocks on its own thread, and uploadBlocks
 * sends each missing block through HttpConnectionUploader. Each accepted block goes to
 * UploadStateListener, which records it under lock, saves the flags and sends message 0 or 1. That
 * way progress and completion reach SongCommitActivity on the handler's thread. reset stops the
 * loop and cancels the block in flight; a failure is posted to the handler as an ActionToRunnable.
 */
package com.http;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.obtalin.activity.ActionToRunnable;
import com.obtalin.activity.SongCommitActivity;
import com.obtalin.activity.SongCommitUploadListener;
import com.obtalin.model.UploadStateData;
import com.obtalin.model.gson.UploadInfo;
import com.obtalin.url.URLConst;
import com.obtalin.url.URLParam;
import com.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Uploads a file (an MV) in blocks: the auth comes from song.getUploadMvAuth, then every block not
 * yet sent goes up as "song.uploadMvBlock"; the block flags are kept in preferences under the file
 * path, so an interrupted upload resumes.
 */
public class FileBlockUploader {
    // file path -> upload id of the uploads running
    public static final HashMap<String, Integer> uploadingFiles = new HashMap<>();
    public static int uploadSequence;

    /**
     * Sum of the sizes of blocks accepted in this run, changed only under lock. Blocks skipped as
     * already done are not added.
     */
    public long uploadedBytes;
    public long totalBytes;
    public ArrayList<UploadStateData> blockStates;
    /**
     * Uploads in flight, keyed by block index, so reset can cancel them. An entry lives only while
     * its upload call runs.
     */
    public SparseArray<HttpConnectionUploader> blockTasks;
    /**
     * Guards the success flags, the preferences write and uploadedBytes in onBlockUploaded.
     */
    public ReentrantLock lock;
    /**
     * Volatile because the upload thread polls it between blocks and after each upload, while
     * reset may set it from another thread.
     */
    public volatile boolean cancelled;
    public Handler handler;
    public Thread currentTask;
    public UploadStateListener stateListener;
    public SharedPreferences preferences;
    public String filePath;
    public int blockCount;
    public SongCommitUploadListener progressListener;
    public UploadInfo uploadInfo;

    /**
     * Must run before uploadBlocks. It builds a fresh uploadInfo with every block unsent, and adds
     * one UploadStateData per block, so blockStates grows by blockCount on each call.
     */
    public final void prepareUploadInfo() {
        uploadInfo = new UploadInfo();
        uploadInfo.blockCount = blockCount;
        for (int i = 0; i < blockCount; i++) {
            uploadInfo.isSuccesses.add(false);
            blockStates.add(new UploadStateData());
        }
    }

    public final void reset() {
        // Set before the cancels, so uploadBlocks sees it when its upload call returns and leaves
        // without reporting an error.
        cancelled = true;
        uploadingFiles.remove(filePath);
        for (int i = 0; i < blockTasks.size(); i++) {
            blockTasks.valueAt(i).cancel();
        }
        blockTasks.clear();
        currentTask = null;
    }

    public final void uploadBlocks() {
        File file = new File(filePath);
        // Integer division. With totalBytes 10,000,005 and 4 blocks, blockSize is 2,500,001, so
        // blocks 0 to 2 start at 0, 2,500,001 and 5,000,002. Block 3 starts at 7,500,003 and takes
        // 2,500,002 bytes.
        long blockSize = totalBytes / uploadInfo.blockCount;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Blocks whose flag is already true are skipped, so a resumed upload sends only what
            // is missing. cancelled is checked before each block.
            for (int i = 0; i < uploadInfo.blockCount && !cancelled; i++) {
                if (uploadInfo.isSuccesses.get(i)) {
                    continue;
                }
                long start = i * blockSize;
                // the last block takes the remainder
                int size = (int) (i == uploadInfo.blockCount - 1 ? totalBytes - start : blockSize);
                byte[] bytes = new byte[size];
                in.seek(start);
                // readFully throws when the file is shorter than expected, which ends the whole
                // run through the catch below.
                in.readFully(bytes);
                // Each block is copied to its own file beside the source, because the uploader
                // takes files by path. The copy is deleted once the upload call returns.
                File part = new File(filePath + ".part" + i);
                try (FileOutputStream out = new FileOutputStream(part)) {
                    out.write(bytes);
                }
                URLParam param = new URLParam();
                param.putString("cmd", "song.uploadMvBlock");
                param.putString("auth", uploadInfo.auth);
                param.putInt("index", i);
                param.putInt("total", uploadInfo.blockCount);
                HashMap<String, String> files = new HashMap<>();
                files.put(part.getAbsolutePath(), "file");
                HttpConnectionUploader uploader = new HttpConnectionUploader();
                // The map pairs the part file's path with the form field name "file".
                uploader.init(URLConst.api(), files, param.buildEncodedQuery(true), null);
                // Registered before the blocking upload so reset can cancel it mid-transfer, and
                // removed right after it returns.
                blockTasks.put(i, uploader);
                String result = uploader.upload();
                blockTasks.remove(i);
                part.delete();
                // A cancel during the transfer ends the run here, before the reply is checked. A
                // cancelled upload therefore reports neither success nor error.
                if (cancelled) {
                    return;
                }
                if (!new HttpJsonResponse(result).isSuccess()) {
                    // A failed reply becomes an exception, so the catch below handles it like an
                    // I/O error and no further blocks are sent.
                    throw new IOException("block " + i + " failed: " + result);
                }
                // Called only after the server accepted the block, so a block is never marked done
                // early.
                stateListener.onBlockUploaded(i, size);
            }
        } catch (Exception e) {
            LogUtils.logThrowable("FileBlockUploader", e);
            // After a cancel the error is only logged. Otherwise it is posted to run on the
            // handler's thread.
            if (!cancelled) {
                handler.post(new ActionToRunnable(this, e, 0));
            }
        }
    }

    /**
     * Called on the upload thread after each accepted block; all changes to the shared progress
     * state happen here.
     */
    public static final class UploadStateListener {
        public final FileBlockUploader uploader;

        public UploadStateListener(FileBlockUploader uploader) {
            this.uploader = uploader;
        }

        public final void onBlockUploaded(int index, int size) {
            FileBlockUploader u = uploader;
            boolean done;
            u.lock.lock();
            try {
                u.uploadInfo.isSuccesses.set(index, true);
                // commit writes synchronously, so the flags are on disk before the loop starts the
                // next block. The saved form is uploadInfo.toString, keyed by the file path.
                u.preferences.edit().putString(u.filePath, u.uploadInfo.toString()).commit();
                u.uploadedBytes += size;
                // With 4 blocks flagged true, true, false, true, done is false and message 1
                // (progress) is sent.
                done = !u.uploadInfo.isSuccesses.contains(false);
            } finally {
                u.lock.unlock();
            }
            // Sent after unlocking. The handler reads uploadedBytes later, on its own thread.
            u.handler.sendEmptyMessage(done ? 0 : 1);
        }
    }

    /**
     * 0: all blocks sent, 1: progress, 3: the auth is there (msg.obj holds the auth reply when it
     * was just requested).
     */
    public static final class UploadHandlerCallback implements Handler.Callback {
        public final FileBlockUploader uploader;

        public UploadHandlerCallback(FileBlockUploader uploader) {
            this.uploader = uploader;
        }

        @Override
        public boolean handleMessage(Message msg) {
            FileBlockUploader u = uploader;
            // After a cancel, or when there is no listener, every message is consumed and ignored.
            if (u.cancelled || u.progressListener == null) {
                return true;
            }
            SongCommitActivity activity = u.progressListener.activity;
            switch (msg.what) {
                case 0:
                    // the blocks are on the server: the metadata request names them by the auth
                    activity.onProgress(u.uploadedBytes, u.totalBytes);
                    activity.uploadSessionId = u.uploadInfo.auth;
                    activity.uploadParam.putString("auth", u.uploadInfo.auth);
                    activity.startDirectUpload();
                    break;
                case 1:
                    activity.onProgress(u.uploadedBytes, u.totalBytes);
                    break;
                case 3:
                    String auth = u.uploadInfo.auth;
                    // A missing or empty auth fails the upload right here, with msg.obj in the
                    // error text. Otherwise the blocks go up on a new thread, because uploadBlocks
                    // blocks on file and network I/O.
                    if (auth == null || auth.isEmpty()) {
                        new ActionToRunnable(u, new IOException("no upload auth: " + msg.obj), 0).run();
                    } else {
                        u.currentTask = new Thread(u::uploadBlocks, "FileBlockUploader");
                        u.currentTask.start();
                    }
                    break;
            }
            return true;
        }
    }
}
