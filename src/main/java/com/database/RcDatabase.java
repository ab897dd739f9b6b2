/*
 * Opens the app's main SQLite database, rs_database.db, at schema version 32 through one lazily
 * created shared instance. A new file gets all five tables in onCreate. An existing file at an
 * older version goes through onUpgrade, which picks a single branch by the old version and applies
 * the table creations and column additions that version lacks. Each statement is wrapped so that a
 * failing one is printed and the remaining ones still run.
 */
package com.database;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.database.table.IMChatInfoTable;
import com.database.table.IMRecordInfoTable;
import com.database.table.KtvRoomInfoTable;
import com.database.table.LocalSongTable;
import com.database.table.MelodyTable;
import com.utils.LogUtils;

public class RcDatabase extends SQLiteOpenHelper {

    public RcDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    /**
     * Null until getInstance first runs, so read it through that method.
     */
    public static RcDatabase instance;

    /**
     * Creates the helper on the first call under a class lock and returns that same object
     * afterwards, so later calls ignore their context. The file itself is opened only when a
     * connection is first requested.
     */
    public static RcDatabase getInstance(Application context) {
        synchronized (RcDatabase.class) {
            if (instance == null) {
                // Raising this version is what makes SQLiteOpenHelper call onUpgrade on existing
                // files.
                instance = new RcDatabase(context, "rs_database.db", null, 32);
            }
        }
        return instance;
    }

    /**
     * Runs only when the database file does not exist yet; onUpgrade does not follow it in the
     * same open.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        LogUtils.logPrint("RcDatabase", "onCreate::");
        // init table
        db.execSQL(MelodyTable.CREATE_TABLE_SQL);
        db.execSQL(LocalSongTable.CREATE_TABLE_SQL);
        db.execSQL(IMChatInfoTable.CREATE_TABLE_SQL);
        db.execSQL(IMRecordInfoTable.CREATE_TABLE_SQL);
        db.execSQL(KtvRoomInfoTable.CREATE_TABLE_SQL);
    }

    /**
     * Branches do not fall through, so each one repeats every step its version still needs up to
     * 32. For example, oldVersion 29 skips the first three tests and lands in the < 30 branch,
     * which adds the background, uid and extras columns. Version 32 matches no branch and changes
     * nothing.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.logPrint("RcDatabase", "Old Version : " + oldVersion);
        // Only versions below 27 lack the publish-status column, so it is added before the shared
        // steps.
        if (oldVersion < 27) {
            try {
                db.execSQL(LocalSongTable.ADD_COLUMNS_PUBLISH_STATUS);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            createExtraColumns(db);
        } else if (oldVersion < 28) {
            createExtraColumns(db);
        } else if (oldVersion <29) {
            try {
                db.execSQL(LocalSongTable.ADD_COLUMNS_PUBLISH);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                db.execSQL(KtvRoomInfoTable.ADD_BACKGROUND_COLUMN);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                db.execSQL(LocalSongTable.ADD_COLUMNS_UID);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                db.execSQL(LocalSongTable.ADD_COLUMNS_EXTRAS);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (oldVersion < 30) {
            try {
                db.execSQL(KtvRoomInfoTable.ADD_BACKGROUND_COLUMN);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                db.execSQL(LocalSongTable.ADD_COLUMNS_UID);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                db.execSQL(LocalSongTable.ADD_COLUMNS_EXTRAS);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (oldVersion < 31) {
            try {
                db.execSQL(LocalSongTable.ADD_COLUMNS_UID);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                db.execSQL(LocalSongTable.ADD_COLUMNS_EXTRAS);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (oldVersion < 32) {
            try {
                db.execSQL(LocalSongTable.ADD_COLUMNS_EXTRAS);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The three table creations share one try, so if one of them throws, the tables after it in
     * that block are not created. The four column additions after it each sit in their own try, so
     * one failure does not stop the others.
     */
    public static void createExtraColumns(SQLiteDatabase db) {
        try {
            db.execSQL(IMChatInfoTable.CREATE_TABLE_SQL);
            db.execSQL(IMRecordInfoTable.CREATE_TABLE_SQL);
            db.execSQL(KtvRoomInfoTable.CREATE_TABLE_SQL);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            db.execSQL(LocalSongTable.ADD_COLUMNS_PUBLISH);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            db.execSQL(KtvRoomInfoTable.ADD_BACKGROUND_COLUMN);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            db.execSQL(LocalSongTable.ADD_COLUMNS_UID);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            db.execSQL(LocalSongTable.ADD_COLUMNS_EXTRAS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
