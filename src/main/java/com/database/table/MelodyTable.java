/*
 * Defines the melody table. It offers insert through DbHelper.insertAll, delete with a
 * caller-supplied where clause under the DbHelper lock, and a DROP statement.
 */
package com.database.table;

import android.content.ContentValues;

import com.database.DbHelper;

public class MelodyTable {
	public static final String TABLE_NAME = "melody";

	public interface COLUMNS {
		String ID = "_id";
		String NAME = "name";
		String ARTIST = "artist";
		String SIZE = "size";
		String SINGCOUNT = "sing_count";
		String ORIGINAL = "original";
		String MUSIC = "music";
		String LYRIC = "lyric";
		String MEL = "mel";
		String CHORUS_INFO = "chorus_info";
		String ICON = "icon";
		String TYPE = "type";
		String UID = "uid";
		String NEW_PITCH = "new_pitch";
		String KTV_MV = "ktv_mv";
		String KTV_MV_SIZE = "ktv_mv_size";
		String DATE = "date";
	}

	/**
	 * _id INTEGER PRIMARY KEY makes _id SQLite's rowid, so each _id is unique. size, sing_count
	 * and ktv_mv_size are stored as text, and date is stored as an integer.
	 */
	public static String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
			+ " ( " + COLUMNS.ID + " INTEGER PRIMARY KEY" + ", "
			+ COLUMNS.NAME + " text" + ", " + COLUMNS.ARTIST + " text" + ", "
			+ COLUMNS.SIZE + " text" + ", " + COLUMNS.SINGCOUNT + " text" + ", "
			+ COLUMNS.ORIGINAL + " text" + ", " + COLUMNS.MUSIC + " text" + ", "
			+ COLUMNS.LYRIC + " text" + ", " + COLUMNS.MEL + " text" + ", "
			+ COLUMNS.CHORUS_INFO + " text" + ", " + COLUMNS.ICON + " text"
			+ ", " + COLUMNS.TYPE + " INTEGER" + ", " + COLUMNS.UID
			+ " INTEGER" + ", " + COLUMNS.NEW_PITCH + " INTEGER" + ", "
			+ COLUMNS.KTV_MV + " text" + ", " + COLUMNS.KTV_MV_SIZE + " text"
			+ ", " + COLUMNS.DATE + " INTEGER" + ");";

	public static void insert(ContentValues values) {
		DbHelper.instance.insertAll(TABLE_NAME, values);
	}

	/**
	 * whereClause and whereArgs go straight to SQLiteDatabase.delete, so a null clause deletes
	 * every row and each ? needs a matching argument.
	 */
	public static void delete(String whereClause, String[] whereArgs) {
		DbHelper helper = DbHelper.instance;
		synchronized (helper) {
			helper.rcDatabase.getWritableDatabase().delete(TABLE_NAME, whereClause, whereArgs);
		}
	}

	/**
	 * IF EXISTS lets this run even when the table was never created.
	 */
	public static String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
