/*
 * Copies the backup file into the app's database folder as backup.db and opens it with
 * BackUpDatabase. It then copies the melody and local_song tables into DbHelper's rcDatabase and
 * records "has_recovery" in MMKV. requestCode appears only in the log line.
 */
package runnables;

import android.content.Context;

import com.database.BackUpDatabase;
import com.database.DbHelper;
import com.obtalin.Configure;
import com.obtalin.util.BackupManager;
import com.tencent.mmkv.MMKV;
import com.utils.FileUtils;
import com.utils.LogUtils;

import java.io.File;

/**
 * Restores the song tables from the backup that BackupRunnable left on external storage, once per
 * install ("has_recovery"). Started after the storage permission (request code requestCode) is
 * held.
 */
public final class RecoveryBackupTask implements Runnable {
    public final Context context;
    public final int requestCode;

    public RecoveryBackupTask(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        String backup = BackupManager.getBackupFilePath();
        LogUtils.logPrint("BackupManager", "recovery after request %d, backup:%s", requestCode, backup);
        // An empty path means there is no backup: nothing is copied and the flag stays unset.
        if (backup.isEmpty()) {
            return;
        }
        FileUtils.copyFile(new File(backup), context.getDatabasePath("backup.db"));
        BackUpDatabase backUpDatabase = new BackUpDatabase(context);
        DbHelper dbHelper = DbHelper.instance;
        // Holding the DbHelper monitor keeps any other code that locks it from working on the
        // tables in the middle of the copy.
        synchronized (dbHelper) {
            dbHelper.copyTable(backUpDatabase.getReadableDatabase(), dbHelper.rcDatabase.getWritableDatabase(), "melody", null);
            dbHelper.copyTable(backUpDatabase.getReadableDatabase(), dbHelper.rcDatabase.getWritableDatabase(), "local_song", null);
        }
        backUpDatabase.close();
        MMKV prefs = Configure.getInstance().prefs;
        // The flag is written only after both tables have been copied; an exception before this
        // point leaves it unset.
        prefs.putBoolean("has_recovery", true);
        prefs.apply();
    }
}
