/*
 * Represents one song entry that can be built from a server JSON object, a row of the melody
 * table, another instance or a Parcel, and can be written back as ContentValues or a Parcel. After
 * JSON parsing or copying, refreshDownloadState checks the melody row for this id against
 * DownloadMgr: the row is dropped if its files are not all present, and progress 105 marks a local
 * copy. getPlayPath, isDownloaded and calcScore all walk the same file fields (original, mel,
 * lyric, ktvMv, music), with downloadFromType 1 leaving out original and, in isDownloaded, ktvMv.
 */
package com.obtalin.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.database.DbHelper;
import com.database.table.MelodyTable;
import com.obtalin.manager.DownloadMgr;
import com.obtalin.template.IJsonToObject;
import com.utils.LogUtils;

import org.json.JSONObject;

//歌曲信息
public class SongInfo implements DbHelper.CursorToObject, Parcelable, IJsonToObject
{
	public int id;
	public String name;
	public String artist;
	public String size;
	public String singCount;
	public String original;
	public String music;
	public String lyric;
	public String mel;
	public String icon;
	public boolean chorus; //是否合唱
	public String chorusInfo;
	public int uid;
	public boolean newPitch;
	public int type; //原唱分类
	public boolean haveChorus; //当前歌曲是否有真人合唱
	public boolean evalShow; //当前歌曲是否显示精彩评论
	public int totalEval;//评论数量
	public int praiseEvalRate;//好评率 百分比
	/**
	 * A value of 1 switches getPlayPath and isDownloaded to the reduced file set; the Parcel round
	 * trip keeps it, but the copy constructor and toObject do not set it.
	 */
	public int downloadFromType = 0; //当前歌曲下载来源　新旧接口
	public DownloadInfo downloadInfo;
	public String ktvMv;		//ktv播放mv路径
	public String ktvMvSize;
	public int dataType;
	public String unitId; //广告id
	public int adType;//广告类型
	public int retryInterval;	//重试间隔
	public int maxRetryTime;
	public boolean mvDisabled; //不可录MV
	/**
	 * JSON parsing also falls back to 2 when channelCount is absent.
	 */
	public int channelCount = 2; //1 为单声道（原唱与伴奏同一文件）

	public SongInfo()
	{
		downloadInfo = new DownloadInfo();
	}

	/**
	 * toObject creates downloadInfo itself, except for a null json, where it returns before doing
	 * so and downloadInfo stays null.
	 */
	public SongInfo(JSONObject json)
	{
		toObject(json);
	}

	/**
	 * Copies only the listed fields; downloadFromType, uid, dataType, ad fields, mvDisabled and
	 * channelCount keep their defaults. Progress is not copied but recomputed from the database. A
	 * null source yields an empty song with a fresh DownloadInfo.
	 */
	public SongInfo(SongInfo info)
	{
		downloadInfo = new DownloadInfo();

		if (info == null) return;

		id = info.id;
		name = info.name;
		artist = info.artist;
		size = info.size;
		singCount = info.singCount;
		original = info.original;
		music = info.music;
		lyric = info.lyric;
		mel = info.mel;
		ktvMv = info.ktvMv;
		ktvMvSize = info.ktvMvSize;
		newPitch = info.newPitch;
		totalEval = info.totalEval;
		praiseEvalRate = info.praiseEvalRate;
		evalShow = info.evalShow;
		icon = info.icon;
		chorus = info.chorus;
		chorusInfo = info.chorusInfo;
		type = info.type;
		haveChorus = info.haveChorus;
		downloadInfo.status = info.downloadInfo.status;
		refreshDownloadState();
	}

	/**
	 * If the readable database cannot be opened, returns without touching progress. Row present
	 * and all files local gives 105; row present but a file missing deletes the row and gives 0;
	 * no row gives 0.
	 */
	public final void refreshDownloadState()
	{
		DbHelper dbHelper = DbHelper.instance;
		SQLiteDatabase database = null;
		try
		{
			database = dbHelper.rcDatabase.getReadableDatabase();
		} catch (Exception e)
		{
		}
		if (database == null) return;

		// The cursor is used only to test whether a row with this id exists.
		Cursor cursor = database.rawQuery("select * from melody where _id = ?", new String[]{String.valueOf(id)});
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null && !cursor.isClosed()) cursor.close();

		int progress = 0;
		if (exists)
		{
			if (!isDownloaded(false))
			{
				MelodyTable.delete("_id=?", new String[]{String.valueOf(id)});
			} else
			{
				progress = 105; // 本地已下载
			}
		}
		downloadInfo.progress = progress;
	}

	/**
	 * Returns the first non-empty file field that DownloadMgr does not yet report via
	 * hasChosenMusic, checked in the fixed order below, or null when every non-empty field is
	 * already reported.
	 */
	public final String getPlayPath()
	{
		DownloadMgr dm = DownloadMgr.getInstance();
		if (downloadFromType == 1)
		{
			if (mel != null && mel.length() > 0 && !dm.hasChosenMusic(mel)) return mel;

			if (lyric != null && lyric.length() > 0 && !dm.hasChosenMusic(lyric)) return lyric;

			if (ktvMv != null && ktvMv.length() > 0 && !dm.hasChosenMusic(ktvMv)) return ktvMv;

			if (music != null && music.length() > 0 && !dm.hasChosenMusic(music)) return music;
		} else
		{
			if (original != null && original.length() > 0 && !dm.hasChosenMusic(original)) return original;

			if (mel != null && mel.length() > 0 && !dm.hasChosenMusic(mel)) return mel;

			if (lyric != null && lyric.length() > 0 && !dm.hasChosenMusic(lyric)) return lyric;

			if (ktvMv != null && ktvMv.length() > 0 && !dm.hasChosenMusic(ktvMv)) return ktvMv;

			if (music != null && music.length() > 0 && !dm.hasChosenMusic(music)) return music;
		}

		return null;
	}

	/**
	 * Reads the columns written by toContentValues; a row in the melody table is treated as a
	 * local song, hence progress 105.
	 */
	@SuppressLint("Range") @Override public void cursorToObject(Cursor cursor)
	{
		id = cursor.getInt(cursor.getColumnIndex("_id"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		artist = cursor.getString(cursor.getColumnIndex("artist"));
		size = cursor.getString(cursor.getColumnIndex("size"));
		singCount = cursor.getString(cursor.getColumnIndex("sing_count"));
		original = cursor.getString(cursor.getColumnIndex("original"));
		music = cursor.getString(cursor.getColumnIndex("music"));
		lyric = cursor.getString(cursor.getColumnIndex("lyric"));
		mel = cursor.getString(cursor.getColumnIndex("mel"));
		icon = cursor.getString(cursor.getColumnIndex("icon"));
		ktvMv = cursor.getString(cursor.getColumnIndex("ktv_mv"));
		ktvMvSize = cursor.getString(cursor.getColumnIndex("ktv_mv_size"));
		int t = cursor.getInt(cursor.getColumnIndex("type"));
		// The type column packs two values: a stored 21 decodes to type 2 with chorus true, a
		// stored 20 to type 2 with chorus false.
		type = t / 10;
		chorus = (t % 10) != 0;
		chorusInfo = cursor.getString(cursor.getColumnIndex("chorus_info"));
		uid = cursor.getInt(cursor.getColumnIndex("uid"));
		newPitch = cursor.getInt(cursor.getColumnIndex("new_pitch")) != 0;

		downloadInfo.progress = 105;
	}

	/**
	 * Maps a position in one file to an overall 0–100 score: mel covers 0–10 and lyric 10–20. The
	 * remaining 20–100 counts ktvMv bytes first and then the other file, weighted by the parsed
	 * sizes.
	 */
	public final int calcScore(String path,float pos)
	{
		if (path.equals(mel)) return (int) (pos * 10);
		if (path.equals(lyric)) return (int) (pos * 10) + 10;
		if (!TextUtils.isEmpty(ktvMv))
		{
			float mp3Size = 0f;
			if (!TextUtils.isEmpty(size))
			{
				// An unparsable size leaves 0, so only the other file's size weights the result.
				try
				{
					mp3Size = Float.parseFloat(size);
				} catch (Exception e)
				{
				}
			}
			float mvSize = 0f;
			if (!TextUtils.isEmpty(ktvMvSize))
			{
				try
				{
					mvSize = Float.parseFloat(ktvMvSize);
				} catch (Exception e)
				{
				}
			}
			float total = mp3Size + mvSize;
			if (total > 0f)
			{
				// Example with size 3 and ktvMvSize 7, so total 10: ktvMv at pos 0.5 gives
				// 0.5*7/10*80+20 = 48, and another file at pos 0.5 gives (1.5+7)/10*80+20 = 88.
				float val;
				if (path.equals(ktvMv))
				{
					val = pos * mvSize;
				} else
				{
					// A finished non-MV file returns 100 directly rather than going through the
					// float formula.
					if (pos == 1.0f) return 100;
					val = pos * mp3Size + mvSize;
				}
				return (int) (val / total * 80) + 20;
			} else
			{
				// Without usable sizes, the position alone is scaled into 20–100.
				return (int) (pos * 80) + 20;
			}
		}
		return (int) (pos * 80) + 20;
	}

	/**
	 * @param checkOriginal 是否同时检查原唱文件
	 */
	public final boolean isDownloaded(boolean checkOriginal)
	{
		boolean isDownloaded = false;

		boolean melNone = TextUtils.isEmpty(mel);
		boolean oriNone = TextUtils.isEmpty(original);
		boolean lrcNone = TextUtils.isEmpty(lyric);
		boolean mvNone = TextUtils.isEmpty(ktvMv);
		if (downloadFromType == 1)
		{
			isDownloaded = DownloadMgr.getInstance().hasChosenMusic(music) && (DownloadMgr.getInstance().hasChosenMusic(lyric) || lrcNone) && (DownloadMgr.getInstance().hasChosenMusic(mel) || melNone);
		} else
		{
			if (checkOriginal)
			{
				isDownloaded = DownloadMgr.getInstance().hasChosenMusic(music) && (DownloadMgr.getInstance().hasChosenMusic(lyric) || lrcNone) && (DownloadMgr.getInstance().hasChosenMusic(mel) || melNone) && (DownloadMgr.getInstance().hasChosenMusic(original) || oriNone) && (DownloadMgr.getInstance().hasChosenMusic(ktvMv) || mvNone);
			} else
			{
				isDownloaded = DownloadMgr.getInstance().hasChosenMusic(music) && (DownloadMgr.getInstance().hasChosenMusic(lyric) || lrcNone) && (DownloadMgr.getInstance().hasChosenMusic(mel) || melNone) && (DownloadMgr.getInstance().hasChosenMusic(ktvMv) || mvNone);
			}
		}
		LogUtils.logDebug("SongInfo", "Icon : " + icon + "   DownloadFromType : " + downloadFromType + "   IsDownloaded : " + isDownloaded);
		return isDownloaded;
	}

	/**
	 * date is stamped with the current time on every call. type is packed as type*10 + chorus, so
	 * type 1 with chorus stores 11, which cursorToObject splits back.
	 */
	public final ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("name", name);
		values.put("artist", artist);
		values.put("size", size);
		values.put("sing_count", singCount);
		values.put("original", original);
		values.put("music", music);
		values.put("lyric", lyric);
		values.put("mel", mel);
		values.put("icon", icon);
		values.put("date", System.currentTimeMillis());
		values.put("type", ((chorus ? 1 : 0) + type * 10));
		values.put("chorus_info", chorusInfo);
		values.put("uid", uid);
		values.put("new_pitch", newPitch ? 1 : 0);
		values.put("ktv_mv", ktvMv);
		values.put("ktv_mv_size", ktvMvSize);
		return values;
	}

	/**
	 * Replaces every field from the JSON object and then rebuilds downloadInfo and its progress
	 * from the database.
	 */
	@Override
	public void toObject(JSONObject json)
	{
		if (json == null) return;

		id = json.optInt("id");
		dataType = json.optInt("dataType", 0);
		unitId = json.optString("unitId", null);
		adType = json.optInt("adType", 0);
		maxRetryTime = json.optInt("maxRetryTime", 0);
		retryInterval = json.optInt("retryInterval", 0);
		name = json.optString("name");
		artist = json.optString("artist");
		// isNew selects the newSize/newMusic/newLyric/newMel keys. The plain keys below are read
		// only for fields that remain empty afterwards.
		type = json.optBoolean("isNew", false) ? 1 : 0;
		if (type == 1)
		{
			size = json.optString("newSize");
			music = json.optString("newMusic");
			lyric = json.optString("newLyric");
			mel = json.optString("newMel");
			if (mel != null && mel.length() > 0)
				newPitch = true;
			// Without newOriginal, type drops back to 0 even though the new file fields stay in
			// use.
			if (!json.optBoolean("newOriginal", false))
				type = 0;
		}

		// A size of "0" counts as missing, so the plain size key is used instead.
		if (size == null || size.length() == 0 || size.equals("0"))
			size = json.optString("size");
		ktvMv = json.optString("ktvMv", null);
		ktvMvSize = json.optString("ktvMvSize", null);
		original = json.optString("originalMp3");
		if (original == null || original.length() == 0)
			original = json.optString("original");

		if (music == null || music.trim().length() == 0)
		{
			if (json.has("music"))
				music = json.optString("music");
			else
				music = json.optString("mp3");
		}
		if (lyric == null || lyric.trim().length() == 0)
			lyric = json.optString("lyric");
		if (mel == null || mel.trim().length() == 0)
			mel = json.optString("mel");
		icon = json.optString("icon", null);
		if (icon == null)
			icon = json.optString("photo", null);
		chorus = json.optInt("isChorus") == 1;
		// For chorus entries the artist becomes the chorus user's nickname and singCount comes
		// from chorusNumber, overriding the values read above.
		if (chorus)
		{
			artist = json.optString("nick"); // 合唱用户的昵称
			singCount = json.optString("chorusNumber");
		} else
		{
			singCount = json.optString("singCount");
			artist = json.optString("artist");
		}
		chorusInfo = json.optString("chorusInfo");
		uid = json.optInt("uid");
		totalEval = json.optInt("totalEval");
		praiseEvalRate = json.optInt("praiseEvalRate");
		evalShow = json.optInt("EvalShow") == 1;
		haveChorus = json.optBoolean("haveChorus", false);
		mvDisabled = json.optBoolean("mvDisabled", false);
		channelCount = json.optInt("channelCount", 2);

		// Recreated here because a null json returns early and the JSON constructor never creates
		// one.
		downloadInfo = new DownloadInfo();
		refreshDownloadState();
	}

	@Override public final int describeContents()
	{
		return 0;
	}

	/**
	 * Write order is the read order in CREATOR; adding or moving a field requires the same change
	 * in both places.
	 */
	@Override public final void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(dataType);
		out.writeString(unitId);
		out.writeInt(id);
		out.writeString(name);
		out.writeString(artist);
		out.writeString(size);
		out.writeString(singCount);
		out.writeString(original);
		out.writeString(music);
		out.writeString(lyric);
		out.writeString(mel);
		out.writeString(icon);
		out.writeParcelable(downloadInfo, 1);
		out.writeByte((byte) (chorus ? 1 : 0));
		out.writeString(chorusInfo);
		out.writeInt(uid);
		out.writeInt(type);
		out.writeInt(downloadFromType);
		out.writeInt(newPitch ? 1 : 0);
		out.writeInt(totalEval);
		out.writeInt(praiseEvalRate);
		out.writeByte((byte) (evalShow ? 1 : 0));
		out.writeByte((byte) (haveChorus ? 1 : 0));
		out.writeString(ktvMv);
		out.writeString(ktvMvSize);
		out.writeByte((byte) (mvDisabled ? 1 : 0));
		out.writeInt(channelCount);
	}

	public static final Creator<SongInfo> CREATOR = new Creator<SongInfo>()
	{
		public SongInfo createFromParcel(Parcel in)
		{
			// The marker constructor skips allocating a DownloadInfo, since one is read from the
			// Parcel below.
			SongInfo info = new SongInfo(0);
			info.downloadFromType = 0;
			info.dataType = in.readInt();
			info.unitId = in.readString();
			info.id = in.readInt();
			info.name = in.readString();
			info.artist = in.readString();
			info.size = in.readString();
			info.singCount = in.readString();
			info.original = in.readString();
			info.music = in.readString();
			info.lyric = in.readString();
			info.mel = in.readString();
			info.icon = in.readString();
			info.downloadInfo = in.readParcelable(DownloadInfo.class.getClassLoader());
			info.chorus = in.readByte() != 0;
			info.chorusInfo = in.readString();
			info.uid = in.readInt();
			info.type = in.readInt();
			info.downloadFromType = in.readInt();
			info.newPitch = in.readInt() != 0;
			info.totalEval = in.readInt();
			info.praiseEvalRate = in.readInt();
			info.evalShow = in.readByte() == 1;
			info.haveChorus = in.readByte() == 1;
			info.ktvMv = in.readString();
			info.ktvMvSize = in.readString();
			info.mvDisabled = in.readByte() == 1;
			info.channelCount = in.readInt();
			return info;
		}

		public SongInfo[] newArray(int size)
		{
			return new SongInfo[size];
		}
	};

	// 不创建DownloadInfo，供从Parcel读取时使用
	public SongInfo(int marker)
	{
	}
}
