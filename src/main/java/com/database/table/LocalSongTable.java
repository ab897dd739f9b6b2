/*
 * Defines the local_song table and the operations on its rows. Inserts go through
 * DbHelper.insertAll, while delete and both updates call rcDatabase directly while holding the
 * DbHelper instance as a lock. delete also removes the recording file and its _raw.m4a companion,
 * and the ALTER statements add columns that older tables lack.
 */
package com.database.table;

import android.content.ContentValues;
import android.text.TextUtils;

import com.database.DbHelper;
import com.database.model.LocalSongInfo;
import com.utils.FileUtils;

import java.io.File;

public class LocalSongTable {
	public static final String TABLE_NAME = "local_song";

	public interface COLUMNS {
		String ID = "_id";
		String NAME = "name";
		String ARTIST = "artist";
		String PATH = "path";
		String DURATION = "duration";
		String RECORD_DATE = "record_date";
		String PUBLISH = "publishStatus";
		String ICON = "icon";
		String RECORD_SCORE = "record_score";
		String SONG_ID = "song_id";
		String UID = "uid";

		String RECORD_VOLUME = "recordVolume";
		String MUSIC_VOLUME = "musicVolume";
		String MUSIC_PITCH = "musicPitch";
		String HEADSET_ON = "headsetOn";
		String REVERB_TYPE = "reverbType";
		String RECORD_MODEL = "recordModel";
		String LYRIC_CUT_PATH = "lyric_cut_path";
		String CREATE_LYRIC = "create_lyric";
		String FROM = "from_where";
		String PRELUDE_SECOND = "prelude_second";
		String START_TIME = "start_time";
		String END_TIME = "end_time";
		String EXTRAS = "extras";
	}

	/**
	 * _id is a plain INTEGER with no primary key, so rows are addressed by SQLite's hidden rowid,
	 * as delete does. The publish column is written here by its literal name because COLUMNS has
	 * no constant for it.
	 */
	public static String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ( "
			+ COLUMNS.ID + " INTEGER" + ", " + COLUMNS.NAME + " text"
			+ ", " + COLUMNS.ARTIST + " text" + ", " + COLUMNS.PATH + " text"
			+ ", " + COLUMNS.DURATION + " INTEGER" + ", " + COLUMNS.PUBLISH + " INTEGER DEFAULT " + 0
			+ ", " + "publish" + " INTEGER DEFAULT " + 0 + ", " + COLUMNS.ICON + " text"
			+ ", " + COLUMNS.RECORD_SCORE + " INTEGER" + ", " + COLUMNS.SONG_ID + " INTEGER"
			+ ", " + COLUMNS.UID + " INTEGER" + ", " + COLUMNS.RECORD_VOLUME + " FLOAT"
			+ ", " + COLUMNS.MUSIC_VOLUME + " FLOAT" + ", " + COLUMNS.MUSIC_PITCH + " INTEGER"
			+ ", " + COLUMNS.HEADSET_ON + " INTEGER" + ", " + COLUMNS.REVERB_TYPE + " INTEGER"
			+ ", " + COLUMNS.RECORD_MODEL + " INTEGER" + ", " + COLUMNS.LYRIC_CUT_PATH + " text"
			+ ", " + COLUMNS.CREATE_LYRIC + " INTEGER" + ", " + COLUMNS.FROM + " INTEGER"
			+ ", " + COLUMNS.PRELUDE_SECOND + " INTEGER" + ", " + COLUMNS.START_TIME + " INTEGER"
			+ ", " + COLUMNS.END_TIME + " INTEGER"+ ", " + COLUMNS.RECORD_DATE + " INTEGER"
			+ ", " + COLUMNS.EXTRAS + " text" + ");";

	/**
	 * Each ALTER adds one column that an older table lacks. SQLite fails on a column that already
	 * exists, so each must run only on a table without it.
	 */
	public static String ADD_COLUMNS_PUBLISH = "ALTER TABLE " + TABLE_NAME + " ADD " + "publish" + " INTEGER DEFAULT " + 0 + ";";
	public static String ADD_COLUMNS_UID = "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMNS.UID + " INTEGER DEFAULT " +  0 + ";";
	public static String ADD_COLUMNS_PUBLISH_STATUS = "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMNS.PUBLISH + " INTEGER DEFAULT " +  0 + ";";
	public static String ADD_COLUMNS_EXTRAS = "ALTER TABLE " + TABLE_NAME + " ADD " + COLUMNS.EXTRAS + " text;";
	
	public static String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

	public static void insert(ContentValues values) {
		DbHelper.instance.insertAll(TABLE_NAME, values);
	}

	/**
	 * song.rowId must have been read from a query that selected rowid, as cursorToObject does. The
	 * row is removed before either file, and a database failure propagates while file errors are
	 * only printed.
	 */
	public static void delete(LocalSongInfo song) {
		DbHelper helper = DbHelper.instance;
		String[] whereArgs = {String.valueOf(song.rowId)};
		synchronized (helper) {
			helper.rcDatabase.getWritableDatabase().delete(TABLE_NAME, "rowid=?", whereArgs);
		}
		try {
			// A null path makes new File throw NullPointerException, which the catch swallows, so
			// neither file is touched.
			File file = new File(song.path);
			if (file.exists()) {
				file.delete();
			}
			if (!TextUtils.isEmpty(song.path)) {
				// Replaces the last four characters (such as .m4a) with _raw.m4a, so /a/song.m4a
				// becomes /a/song_raw.m4a. A path shorter than four characters throws here and is
				// caught.
				String rawPath = song.path.substring(0, song.path.length() - 4) + "_raw.m4a";
				FileUtils.fileDelete(rawPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The row must match both the _id column, compared with songId, and the old path. If the
	 * stored path has already changed, nothing is updated.
	 */
	public static void update(ContentValues cv, int songId, String oldServerSongPath) {
		DbHelper helper = DbHelper.instance;
		String[] whereArgs = {String.valueOf(songId), oldServerSongPath};
		synchronized (helper) {
			helper.rcDatabase.getWritableDatabase().update(TABLE_NAME, cv, COLUMNS.ID + "=? and " + COLUMNS.PATH + "=?", whereArgs);
		}
	}
	
	/**
	 * Updates every row whose song_id column equals songId, so all rows sharing that song_id
	 * change together.
	 */
	public static void updateBySongId(ContentValues cv, long songId) {
		DbHelper helper = DbHelper.instance;
		String[] whereArgs = {String.valueOf(songId)};
		synchronized (helper) {
			helper.rcDatabase.getWritableDatabase().update(TABLE_NAME, cv, COLUMNS.SONG_ID + "=?", whereArgs);
		}
	}
}
