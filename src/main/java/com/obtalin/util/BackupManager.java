/*
 * Locates and deletes the song-table backup; BackupFilter is the hook a table copy uses to drop
 * rows and rewrite values.
 */
package com.obtalin.util;

import android.content.Context;
import android.database.Cursor;

import com.obtalin.AppCacheDir;

import java.io.File;

/**
 * The backup of the song tables on external storage (".backup/backup.db", written by
 * BackupRunnable).
 */
public class BackupManager {

    /** Lets a table copy skip rows and rewrite column values. */
    public interface BackupFilter {
        boolean shouldSkip(Cursor cursor);

        String filterValue(String column, String value);
    }

    public static File getBackupFile() {
        // The file name is appended to the directory string as is, so that string must already end
        // with a separator.
        return new File(AppCacheDir.ensureSubDir(AppCacheDir.externalFilesDir, ".backup") + "backup.db");
    }

    /** The backup file's path, or "" when there is no backup. */
    public static String getBackupFilePath() {
        File file = getBackupFile();
        return file.exists() ? file.getPath() : "";
    }

    /** Deletes the backup and its working copy; true when no backup is left. */
    public static boolean clearBackup(Context context) {
        // Removes the app database of the same name first, then the external file.
        context.deleteDatabase("backup.db");
        File file = getBackupFile();
        // True when the file was already absent or was deleted; false only when a delete failed.
        return !file.exists() || file.delete();
    }
}
