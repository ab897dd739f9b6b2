/*
 * Copies the backup file over backup.db, opens it with BackUpDatabase, copies two tables into the
 * app database through DbHelper and closes the backup. Only then, on the UI thread, a notice is
 * shown and the loading dialog closed.
 */
package com.obtalin.activity;

import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.database.BackUpDatabase;
import com.database.DbHelper;
import com.obtalin.R;
import com.obtalin.util.BackupManager;
import com.obtalin.util.TipHelper;
import com.utils.FileUtils;

/**
 * Runs off the UI thread: puts the exported backup back as the backup database and copies its melody
 * and local_song rows into the app database.
 */
public final class RecoverTask implements Runnable {
    public final SettingActivity activity;

    public RecoverTask(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final SettingActivity settingActivity = activity;
        // The file has to be in place before BackUpDatabase opens it, or the old contents of
        // backup.db would be read.
        FileUtils.copyFile(BackupManager.getBackupFile(), settingActivity.getDatabasePath("backup.db"));
        BackUpDatabase backUpDatabase = new BackUpDatabase(settingActivity);
        SQLiteDatabase from = backUpDatabase.getReadableDatabase();
        DbHelper dbHelper = DbHelper.instance;
        dbHelper.copyTable(from, dbHelper.rcDatabase.getWritableDatabase(), "melody", null);
        dbHelper.copyTable(from, dbHelper.rcDatabase.getWritableDatabase(), "local_song", null);
        // Closed before the UI is told, so both copies have finished when the dialog goes away.
        backUpDatabase.close();
        settingActivity.runOnUiThread(() -> {
            TipHelper.showStringRes(R.string.done, Toast.LENGTH_SHORT);
            SettingActivity.dismissLoadingDialog(settingActivity);
        });
    }
}
