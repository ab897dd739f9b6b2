/*
 * Holds the state of version checks: the checking flag, the offered update and its dialog.
 * checkUpdate starts an UpdateCheckTask on a named thread.
 */
package com.obtalin;

import com.obtalin.dialog.AlertUpdateDialog;

/**
 * Runs one version check at a time and keeps the update the server offers and the dialog that
 * shows it.
 */
public final class UpdateDownloader {

    public static final class UpdateInfo {
        public String version;
        public int versionCode;
        public int minVersionCode;
        public boolean isTestUser;
        public String url;
        public String changeLog;
    }

    public volatile boolean checking;
    public UpdateInfo updateInfo;
    public AlertUpdateDialog updateDialog;

    public void checkUpdate() {
        // This class sets checking but never clears it, so while it stays true every further call
        // returns at once.
        if (checking) {
            return;
        }
        checking = true;
        new Thread(new UpdateCheckTask(this), "UpdateCheck").start();
    }
}
