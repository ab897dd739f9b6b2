/*
 * Collects a request's URL, form fields and files in a Builder and sends it through one lazily
 * created executor.
 */
package com.obtalin.family.net.utils;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * Builds a request (URL, form fields, files) and sends it through the shared OkhttpExecutor.
 */
public class APIFactory {
    public static INetWorkFactory executor;

    /**
     * Synchronized so that concurrent first calls create only one OkhttpExecutor.
     */
    public static synchronized INetWorkFactory getExecutor() {
        if (executor == null) {
            executor = new OkhttpExecutor();
        }
        return executor;
    }

    public static class Builder {
        public String url;
        public final HashMap<String, String> params = new HashMap<>();
        public final HashMap<String, FileInfo> files = new HashMap<>();

        public Builder addFile(File file, String field) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            // The content type is guessed from the file name, falling back to
            // application/octet-stream; a second file under the same field replaces the first.
            files.put(field, new FileInfo(file, file.getName(), type == null ? "application/octet-stream" : type));
            return this;
        }

        /** A POST, multipart when files were added. */
        public void execute(OnResponseListener listener) {
            // 1 selects POST in INetWorkFactory's numbering.
            getExecutor().request(1, url, params, files, listener);
        }
    }
}
