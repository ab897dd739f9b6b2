/*
 * Holds the table name, the column name constants and the CREATE TABLE statement of the chat
 * message table.
 */
package com.database.table;

public class IMChatInfoTable {
	public static String TABLE_NAME = "chatinfo_new";

	public interface COLUMNS {
		String ID = "_id";
		String UID = "uid";
		String NAME = "name";
		String CONTENT = "content";
		String MSG_ID = "msg_id";
		String TIME_MILLIS = "time_millis";
		String TIME = "time";
		String IMAGE_WIDTH = "image_width";
		String IMAGE_HEIGHT = "image_height";
		String VOICE_TIME = "voice_time";
		String TYPE = "type";
		String LOGIN_ID = "login_id";
		String READ_STATE = "read_state";
		String SEND_STATE = "send_state";
		String URL = "url";
		String UPLOAD_PROGRESS = "upload_progress";
		String UPLOAD_COMPELETE = "upload_compelete";
	}

	/**
	 * With AUTOINCREMENT, SQLite never reuses the _id of a deleted row. type defaults to 0 when an
	 * insert leaves it out. msg_id, time and time_millis are text columns, while read_state,
	 * send_state and upload_compelete are integers with no default.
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
			+ COLUMNS.CONTENT
			+ " text, "
			+ COLUMNS.TIME
			+ " text, "
			+ COLUMNS.TYPE
			+ " INTEGER DEFAULT "
			+ 0
			+ ", "
			+ COLUMNS.MSG_ID
			+ " text, "
			+ COLUMNS.TIME_MILLIS
			+ " text, "
			+ COLUMNS.LOGIN_ID
			+ " INTEGER, "
			+ COLUMNS.READ_STATE
			+ " INTEGER, "
			+ COLUMNS.VOICE_TIME
			+ " INTEGER, "
			+ COLUMNS.IMAGE_WIDTH
			+ " INTEGER, "
			+ COLUMNS.IMAGE_HEIGHT
			+ " INTEGER, "
			+ COLUMNS.URL
			+ " text, "
			+ COLUMNS.SEND_STATE
			+ " INTEGER, "
			+ COLUMNS.UPLOAD_COMPELETE + " INTEGER);";

}
