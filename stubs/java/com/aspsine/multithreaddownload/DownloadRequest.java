// Stand-in for Aspsine MultiThreadDownload DownloadRequest: the library is not served.
package com.aspsine.multithreaddownload;

import java.io.File;

public class DownloadRequest {
    final String uri;
    final File folder;
    final String name;
    final boolean singleTask;

    private DownloadRequest(Builder b) {
        uri = b.uri;
        folder = b.folder;
        name = b.name;
        singleTask = b.singleTask;
    }

    public static class Builder {
        private String uri;
        private File folder;
        private String name;
        private boolean singleTask;

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setFolder(File folder) {
            this.folder = folder;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setSingleTask(boolean singleTask) {
            this.singleTask = singleTask;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
