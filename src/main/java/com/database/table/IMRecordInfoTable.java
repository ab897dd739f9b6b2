/*
 * Holds the table name, the column name constants and the CREATE TABLE statement of a record table
 * that keeps a read flag and an unread count in each row.
 */
package com.database.table;

public class IMRecordInfoTable {
	public static String TABLE_NAME = "record_info_new";

	public interface COLUMNS {
		String ID = "_id";
		String UID = "uid";
		String NAME = "name";
		String MSG = "msg";
		String TIME_STRING = "time_string";
		String READ = "read";
		String ICON_URL = "icon_url";
		String TIME = "time";
		String UN_READ_COUNT = "un_read_count";
		String LOGIN_ID = "login_id";
		String RECORD_TIME = "record_time";
	}

	/**
	 * read and un_read_count default to 0 when an insert leaves them out, and _id autoincrements
	 * and is never reused after a delete.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE "
			+ TABLE_NAME
			+ " ( "
			+ COLUMNS.ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMNS.UID
			+ " INTEGER, "
			+ COLUMNS.NAME
			+ " text, "
			+ COLUMNS.MSG
			+ " text, "
			+ COLUMNS.TIME_STRING
			+ " text, "
			+ COLUMNS.READ
			+ " INTEGER DEFAULT "
			+ 0
			+ ", "
			+ COLUMNS.ICON_URL
			+ " text, "
			+ COLUMNS.TIME
			+ " text, "
			+ COLUMNS.UN_READ_COUNT
			+ " INTEGER DEFAULT 0, "
			+ COLUMNS.LOGIN_ID
			+ " INTEGER, " + COLUMNS.RECORD_TIME + " INTEGER);";

}
