/*
 * Backs up the melody and local_song tables: it empties them in the backup database, copies both
 * from the app database, closes the backup, and copies its file to "backup.db" in the ".backup"
 * folder under the external files directory. It then sets the "has_recovery" flag in MMKV. Finally
 * it switches to the UI thread to show a toast, dismiss the loading dialog and refresh the
 * displayed backup time. All database and file work runs on the calling thread, and only the final
 * UI step is moved to the main thread.
 */
package com.obtalin.activity;

import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.database.BackUpDatabase;
import com.database.DbHelper;
import com.obtalin.AppCacheDir;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.util.TipHelper;
import com.tencent.mmkv.MMKV;
import com.utils.FileUtils;

import java.io.File;

public final class BackupRunnable implements Runnable {
    public final SettingActivity activity;

    public BackupRunnable(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SettingActivity settingActivity = activity;
        BackUpDatabase backUpDatabase = new BackUpDatabase(settingActivity);
        SQLiteDatabase writableDatabase = backUpDatabase.getWritableDatabase();
        // Both tables are emptied first so the backup holds only rows from this run and none left
        // from an earlier backup.
        writableDatabase.execSQL("DELETE FROM melody");
        writableDatabase.execSQL("DELETE FROM local_song");
        DbHelper dbHelper = DbHelper.instance;
        // Each copy locks the shared DbHelper instance so it doesn't overlap other code that
        // synchronizes on the same helper; the lock is released between the two tables.
        synchronized (dbHelper) {
            dbHelper.copyTable(dbHelper.rcDatabase.getReadableDatabase(), backUpDatabase.getWritableDatabase(), "melody", null);
        }
        synchronized (dbHelper) {
            dbHelper.copyTable(dbHelper.rcDatabase.getReadableDatabase(), backUpDatabase.getWritableDatabase(), "local_song", null);
        }
        // The backup database is closed before its file is copied, so no open connection is still
        // writing to it.
        backUpDatabase.close();
        String ensureSubDir = AppCacheDir.ensureSubDir(AppCacheDir.externalFilesDir, ".backup");
        File file = settingActivity.getDatabasePath("backup.db");
        // The folder path is joined to "backup.db" without a separator, so ensureSubDir must
        // return a path that ends with one.
        FileUtils.copyFile(file, new File(ensureSubDir + "backup.db"));
        MMKV mmkv = Configure.getInstance().mmkv;
        // The recovery flag is set only after the file copy has returned.
        mmkv.putBoolean("has_recovery", true);
        mmkv.apply();
        settingActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                TipHelper.showStringRes(R.string.backup_over, Toast.LENGTH_SHORT);
                SettingActivity settingActivity = activity;
                SettingActivity.dismissLoadingDialog(settingActivity);
                settingActivity.showBackupTime();
            }
        });
    }
}
