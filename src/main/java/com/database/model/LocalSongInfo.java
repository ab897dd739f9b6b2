/*
 * Holds the metadata and mixing settings of one local recording and converts it in three ways:
 * toContentValues builds a row for the local_song table, cursorToObject fills an existing instance
 * from a query row, and writeToParcel with CREATOR copies it across a Parcel. The three
 * conversions do not carry the same fields. rowId, publish and publishMode go through the parcel
 * but are never written to the table, and rowId is read back only when the query selects rowid.
 * preludeRatio is computed in cursorToObject and is carried by neither writer.
 */
package com.database.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.database.DbHelper;
import com.database.table.LocalSongTable;

import java.util.Date;

public class LocalSongInfo implements Parcelable, DbHelper.CursorToObject {
	public int recordId;
	public String name;
	public String artist;
	public String path;
	public int duration;
	public int publishStatus;
	/**
	 * Stored in the table as epoch milliseconds. The no-argument constructor sets it to the
	 * current time, and an instance built from a parcel may hold null here.
	 */
	public Date recordDate;
	public String icon;
	public int recordScore;
	public boolean publish;
	public int publishMode;
	public int songId = 0;
	public float recordVolume;
	public float musicVolume;
	public int musicPitch;
	public int headsetOn;
	public int reverbType;
	public int recordModel;

	public String lyricCutPath;// 录音裁剪歌词存放的路径
	public boolean createLyric;
	public int fromWhere;

	public int preludeSecond;// 前奏秒数
	public float preludeRatio;// 前奏比例, 从数据库读取的时候进行预加载
	public int startTime;
	public int endTime;

	public long rowId; // sql row id
	public int uid;
	public String extras; // 记录其他字段的数据

	/**
	 * Creating recordDate here matters because cursorToObject only calls setTime on it and never
	 * creates a new Date.
	 */
	public LocalSongInfo() {
		songId = 0;
		recordDate = new Date();
	}

	// Leaves every field at its default; used when reading from a parcel.
	public LocalSongInfo(int unused) {
	}

	/**
	 * recordDate must be non-null, since its getTime is called. rowId, publish, publishMode and
	 * preludeRatio are not put in the values, so none of those fields reaches the row.
	 */
	public final ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(LocalSongTable.COLUMNS.ID, recordId);
		cv.put(LocalSongTable.COLUMNS.NAME, name);
		cv.put(LocalSongTable.COLUMNS.PATH, path);
		cv.put(LocalSongTable.COLUMNS.RECORD_DATE, recordDate.getTime());
		cv.put(LocalSongTable.COLUMNS.DURATION, duration);
		cv.put(LocalSongTable.COLUMNS.ARTIST, artist);
		cv.put(LocalSongTable.COLUMNS.PUBLISH, publishStatus);
		cv.put(LocalSongTable.COLUMNS.ICON, icon);
		cv.put(LocalSongTable.COLUMNS.RECORD_SCORE, recordScore);
		cv.put(LocalSongTable.COLUMNS.HEADSET_ON, headsetOn);
		cv.put(LocalSongTable.COLUMNS.REVERB_TYPE, reverbType);
		cv.put(LocalSongTable.COLUMNS.RECORD_VOLUME, recordVolume);
		cv.put(LocalSongTable.COLUMNS.MUSIC_VOLUME, musicVolume);
		cv.put(LocalSongTable.COLUMNS.MUSIC_PITCH, musicPitch);
		cv.put(LocalSongTable.COLUMNS.RECORD_MODEL, recordModel);
		cv.put(LocalSongTable.COLUMNS.LYRIC_CUT_PATH, lyricCutPath);
		// The boolean is saved as 1 or 0, and cursorToObject turns any nonzero value back into
		// true.
		cv.put(LocalSongTable.COLUMNS.CREATE_LYRIC, createLyric ? 1 : 0);
		cv.put(LocalSongTable.COLUMNS.FROM, fromWhere);
		cv.put(LocalSongTable.COLUMNS.PRELUDE_SECOND, preludeSecond);
		cv.put(LocalSongTable.COLUMNS.START_TIME, startTime);
		cv.put(LocalSongTable.COLUMNS.END_TIME, endTime);
		cv.put(LocalSongTable.COLUMNS.UID, uid);
		cv.put(LocalSongTable.COLUMNS.SONG_ID, songId);
		cv.put(LocalSongTable.COLUMNS.EXTRAS, extras);
		return cv;
	}

	@SuppressLint("Range")
	@Override
	public void cursorToObject(Cursor cursor) {
		// rowid is returned only when the query selects it explicitly, so rowId keeps its previous
		// value when the column is absent.
		int index = cursor
				.getColumnIndex("rowid");
		if (index != -1) {
			rowId = cursor.getLong(index);
		}
		recordId = cursor.getInt(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.ID));
		name = cursor.getString(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.NAME));
		path = cursor.getString(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.PATH));
		recordDate.setTime(cursor.getLong(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.RECORD_DATE)));
		duration = cursor.getInt(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.DURATION));
		artist = cursor.getString(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.ARTIST));
		publishStatus = cursor.getInt(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.PUBLISH));
		icon = cursor.getString(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.ICON));
		recordScore = cursor.getInt(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.RECORD_SCORE));
		headsetOn = cursor.getInt(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.HEADSET_ON));
		reverbType = cursor.getInt(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.REVERB_TYPE));
		recordVolume = cursor.getFloat(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.RECORD_VOLUME));
		musicVolume = cursor.getFloat(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.MUSIC_VOLUME));
		musicPitch = cursor.getInt(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.MUSIC_PITCH));
		recordModel = cursor.getInt(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.RECORD_MODEL));
		lyricCutPath = cursor.getString(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.LYRIC_CUT_PATH));
		createLyric = cursor.getInt(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.CREATE_LYRIC)) == 0 ? false
				: true;
		fromWhere = cursor.getInt(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.FROM));
		preludeSecond = cursor.getInt(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.PRELUDE_SECOND));
		startTime = cursor.getInt(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.START_TIME));
		endTime = cursor.getInt(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.END_TIME));
		uid = cursor.getInt(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.UID));
		songId = cursor.getInt(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.SONG_ID));
		extras = cursor.getString(cursor
				.getColumnIndex(LocalSongTable.COLUMNS.EXTRAS));
		// The int is cast to float first so the division is not truncated: preludeSecond 15 and
		// duration 200 give 0.075 instead of 0.
		preludeRatio = ((float) preludeSecond) / duration;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// createFromParcel must read the values in exactly this order and with the same types, so
		// adding or moving a field means changing both methods together.
		dest.writeLong(rowId);
		dest.writeInt(recordId);
		dest.writeString(name);
		dest.writeString(path);
		// A null date is written as -1, which the reader turns back into null, so a date of
		// exactly -1 ms would also come back as null.
		dest.writeLong(recordDate != null ? recordDate.getTime() : -1);
		dest.writeInt(duration);
		dest.writeString(artist);
		dest.writeString(icon);
		dest.writeInt(publishStatus);
		dest.writeInt(recordScore);
		dest.writeByte((byte) (publish ? 1 : 0));
		dest.writeInt(publishMode);
		dest.writeInt(headsetOn);
		dest.writeInt(reverbType);
		dest.writeFloat(recordVolume);
		dest.writeFloat(musicVolume);
		dest.writeInt(musicPitch);
		dest.writeInt(recordModel);
		dest.writeString(lyricCutPath);
		dest.writeByte((byte) (createLyric ? 1 : 0));
		dest.writeInt(fromWhere);
		dest.writeInt(preludeSecond);
		dest.writeInt(startTime);
		dest.writeInt(endTime);
		dest.writeInt(uid);
		dest.writeInt(songId);
		dest.writeString(extras);
	}

	public static final Parcelable.Creator<LocalSongInfo> CREATOR = new Parcelable.Creator<LocalSongInfo>() {
		public LocalSongInfo createFromParcel(Parcel source) {
			// The int constructor leaves every field at its default. The date is set below from
			// the parcel, and preludeRatio stays 0 because it is not in the parcel.
			LocalSongInfo info = new LocalSongInfo(0);
			info.songId = 0;
			info.rowId = source.readLong();
			info.recordId = source.readInt();
			info.name = source.readString();
			info.path = source.readString();
			long time = source.readLong();
			info.recordDate = time == -1L ? null : new Date(time);
			info.duration = source.readInt();
			info.artist = source.readString();
			info.icon = source.readString();
			info.publishStatus = source.readInt();
			info.recordScore = source.readInt();
			info.publish = source.readByte() != 0;
			info.publishMode = source.readInt();
			info.headsetOn = source.readInt();
			info.reverbType = source.readInt();
			info.recordVolume = source.readFloat();
			info.musicVolume = source.readFloat();
			info.musicPitch = source.readInt();
			info.recordModel = source.readInt();
			info.lyricCutPath = source.readString();
			// Only a byte of 1 gives true, matching the 1 or 0 written by writeToParcel.
			info.createLyric = source.readByte() == 1;
			info.fromWhere = source.readInt();
			info.preludeSecond = source.readInt();
			info.startTime = source.readInt();
			info.endTime = source.readInt();
			info.uid = source.readInt();
			info.songId = source.readInt();
			info.extras = source.readString();
			return info;
		}

		public LocalSongInfo[] newArray(int size) {
			return new LocalSongInfo[size];
		}
	};
}
