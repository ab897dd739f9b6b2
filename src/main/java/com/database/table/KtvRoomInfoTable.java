/*
 * Defines the KTV room table and moves KtvRoomInfo objects in and out of it. Writes are not done
 * here: both insertOrUpdate overloads wrap their data in a DbParams and post it to DbHelper's
 * threadDbHandler, with one message code for a single room and another for a list. As a result
 * they return before anything is stored. Reads and clearTable run on the calling thread against
 * rcDatabase, and query rebuilds a room through cursorToKtvRoomInfo.
 */
package com.database.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.database.DbHelper;
import com.database.ThreadDbHandler;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class KtvRoomInfoTable {
	private static final String TAG = "KtvRoomInfoTable";
	public static final String TABLE_NAME = "KtvRoomInfoNew";
	/**
	 * room_id has no key or unique constraint, so the schema alone does not stop two rows for one
	 * room.
	 */
	public static String CREATE_TABLE_SQL = " CREATE TABLE " + TABLE_NAME
			+ " ( " + COLUMNS.ROOM_ID + " INTEGER" + ", " + COLUMNS.ROOM_NAME
			+ " varchar(150)" + ", " + COLUMNS.ROOM_OWNER_ID + " INTEGER" + ", "
			+ COLUMNS.ROOM_OWNER_NAME + " varchar(150)" + ", "
			+ COLUMNS.MAX_PEOPLE_COUNT + " INTEGER" + ", "
			+ COLUMNS.ONLINE_PEOPLE_COUNT + " INTEGER" + ", "
			+ COLUMNS.COVER_URL + " text" + ", " + COLUMNS.BACKGROUND_URL
			+ " text" + ", " + COLUMNS.CURRENT_SING_UID + " INTEGER" + ", "
			+ COLUMNS.DESC + " text" + ", " + COLUMNS.UPPER_PEOPLE_COUNT
			+ " INTEGER" + ", " + COLUMNS.HAS_PACKETS + " INTEGER" + "  ); ";

	/**
	 * Adds background_url to a table created without it. SQLite rejects this ALTER if the column
	 * already exists.
	 */
	public static String ADD_BACKGROUND_COLUMN = "ALTER TABLE " + TABLE_NAME
			+ " ADD " + COLUMNS.BACKGROUND_URL + " text;";

	/**
	 * Bind the room id as the single argument. The one-column result is 0 when no row has that id.
	 */
	public static String QUERY_ROOM_INFO_EXITS_SQL = "select count(1) from "
			+ TABLE_NAME
			+ " where "
			+ COLUMNS.ROOM_ID
			+ " = "
			+ "? ";

	public interface COLUMNS {
		String ROOM_ID = "room_id";
		String ROOM_NAME = "room_name";
		String ROOM_OWNER_ID = "room_owner_id";
		String ROOM_OWNER_NAME = "room_owner_name";
		String MAX_PEOPLE_COUNT = "max_people_count";
		String ONLINE_PEOPLE_COUNT = "online_people_count";
		String CURRENT_SING_UID = "cur_sing_uid";
		String COVER_URL = "cover_url";
		String BACKGROUND_URL = "background_url";
		String DESC = "_desc";
		String UPPER_PEOPLE_COUNT = "upper_people_count";
		String HAS_PACKETS = "has_packets";
	}

	/**
	 * A null room is ignored. Otherwise the room object itself is queued, so changes the caller
	 * makes to it before the handler runs can reach the database.
	 */
	public static void insertOrUpdate(KtvRoomInfo ktvRoomInfo) {
		if (ktvRoomInfo == null)
			return;

		ThreadDbHandler.DbParams dbParams = new ThreadDbHandler.DbParams();
		dbParams.data = ktvRoomInfo;
		DbHelper.instance.threadDbHandler.obtainMessage(
				15, dbParams)
				.sendToTarget();
	}

	/**
	 * Returns null when the database cannot be opened or when reading fails. moveToFirst's result
	 * is not checked, so with no matching row the reads in cursorToKtvRoomInfo throw on the empty
	 * cursor and the catch turns that into null. With several matches, the first row is returned.
	 */
	public static KtvRoomInfo query(int roomId) {
		DbHelper helper = DbHelper.instance;
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = helper.rcDatabase.getReadableDatabase();
		} catch (Exception e) {
			// no readable database: treated as nothing found
		}
		if (sqLiteDatabase != null) {
			Cursor cursor = null;
			try {
				cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME
						+ " where " + COLUMNS.ROOM_ID + " =? ", new String[] {
						String.valueOf(roomId) });
				cursor.moveToFirst();
				return cursorToKtvRoomInfo(cursor);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} else {
			return null;
		}
	}

	public static void insertOrUpdate(List<KtvRoomInfo> ktvRoomInfos) {
		if (ktvRoomInfos == null || ktvRoomInfos.isEmpty()) {
			return;
		}
		// Copying the list means items later added to or removed from the caller's list do not
		// change what the handler writes, though the room objects themselves are shared.
		final List<KtvRoomInfo> ktvRoomInfosTemp = new ArrayList<KtvRoomInfo>(
				ktvRoomInfos);
		ThreadDbHandler.DbParams dbParams = new ThreadDbHandler.DbParams();
		dbParams.data = ktvRoomInfosTemp;
		DbHelper.instance.threadDbHandler.obtainMessage(
				16, dbParams)
				.sendToTarget();
	}

	/**
	 * Reads only the row the cursor is positioned on, and hasPackets is true only when the stored
	 * value is exactly 1.
	 */
	private static KtvRoomInfo cursorToKtvRoomInfo(Cursor cr) {
		if (cr != null) {
			KtvRoomInfo ktvRoomInfo = new KtvRoomInfo();
			ktvRoomInfo.roomId = cr.getInt(cr.getColumnIndex(COLUMNS.ROOM_ID));
			ktvRoomInfo.roomName = cr.getString(cr
					.getColumnIndex(COLUMNS.ROOM_NAME));
			ktvRoomInfo.hasPackets = cr.getInt(cr
					.getColumnIndex(COLUMNS.HAS_PACKETS)) == 1;
			ktvRoomInfo.ownerName = cr.getString(cr
					.getColumnIndex(COLUMNS.ROOM_OWNER_NAME));
			ktvRoomInfo.ownerId = cr.getInt(cr
					.getColumnIndex(COLUMNS.ROOM_OWNER_ID));
			ktvRoomInfo.currentSingUid = cr.getInt(cr
					.getColumnIndex(COLUMNS.CURRENT_SING_UID));
			ktvRoomInfo.coverUrl = cr.getString(cr
					.getColumnIndex(COLUMNS.COVER_URL));
			ktvRoomInfo.backgroundUrl = cr.getString(cr
					.getColumnIndex(COLUMNS.BACKGROUND_URL));
			ktvRoomInfo.maxPeopleCount = cr.getInt(cr
					.getColumnIndex(COLUMNS.MAX_PEOPLE_COUNT));
			ktvRoomInfo.onlinePeopleCount = cr.getInt(cr
					.getColumnIndex(COLUMNS.ONLINE_PEOPLE_COUNT));
			ktvRoomInfo.description = cr.getString(cr
					.getColumnIndex(COLUMNS.DESC));
			ktvRoomInfo.upperPeopleCount = cr.getInt(cr
					.getColumnIndex(COLUMNS.UPPER_PEOPLE_COUNT));
			return ktvRoomInfo;
		}
		return null;
	}

	public static void clearTable() {
		DbHelper helper = DbHelper.instance;
		SQLiteDatabase sqLiteDatabase;
		// The helper lock covers only opening the writable database. The DELETE runs after the
		// lock is released and does not wait for inserts still queued on threadDbHandler.
		synchronized (helper) {
			sqLiteDatabase = helper.rcDatabase.getWritableDatabase();
		}
		sqLiteDatabase.execSQL("DELETE FROM " + TABLE_NAME);
	}

	@SuppressWarnings("unused")
	private static void logMsg(String msg) {
		LogUtils.logDebug(TAG, msg);
	}
}
