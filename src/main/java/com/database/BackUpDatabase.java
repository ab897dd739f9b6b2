/*
 * Opens a separate backup.db database at schema version 1 holding only the melody and local song
 * tables, created from the same definitions the main database uses.
 */
package com.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.database.table.LocalSongTable;
import com.database.table.MelodyTable;

/**
 * 备份数据库
 */
public class BackUpDatabase extends SQLiteOpenHelper {

    public BackUpDatabase(Context context) {
        super(context, "backup.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(MelodyTable.CREATE_TABLE_SQL);
        db.execSQL(LocalSongTable.CREATE_TABLE_SQL);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any version change drops both tables and recreates them empty, so backed-up rows do not
        // survive an upgrade.
        db.execSQL(MelodyTable.DROP_TABLE_SQL);
        db.execSQL(LocalSongTable.DROP_TABLE_SQL);
        onCreate(db);
    }
}
