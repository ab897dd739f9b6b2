/*
 * Process-wide registry of block uploads by id. cancelUpload takes an uploader out of the map and
 * resets it, so a second cancel of the same id does nothing.
 */
package com.http;

import java.util.HashMap;

/** Keeps the block uploads running, by upload id. */
public class FileUploadManager {
    public static FileUploadManager instance;
    public final HashMap<Integer, FileBlockUploader> uploaders = new HashMap<>();

    /**
     * Synchronized so two threads calling it at the same time still get one shared instance.
     */
    public static synchronized FileUploadManager getInstance() {
        if (instance == null) {
            instance = new FileUploadManager();
        }
        return instance;
    }

    public final void cancelUpload(int uploadId) {
        FileBlockUploader uploader = uploaders.remove(uploadId);
        if (uploader != null) {
            uploader.reset();
        }
    }
}
