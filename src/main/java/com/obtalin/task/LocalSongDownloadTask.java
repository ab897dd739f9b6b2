/*
 * A download task that, when its finish callback gets status 200, moves the downloaded file into
 * the local cache directory and records it as a local song. The copy gets a timestamp name with
 * the original extension, and the downloaded file is deleted. A LocalSongInfo is then built from
 * songSummary and inserted into LocalSongTable. Cancelling also clears the listeners, so later
 * notify calls post nothing.
 */
package com.obtalin.task;

import com.database.model.LocalSongInfo;
import com.database.table.LocalSongTable;
import com.obtalin.AppCacheDir;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.SongSummary;
import com.utils.FileUtils;
import com.utils.LogUtils;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONObject;

public class LocalSongDownloadTask extends HttpFileDownloadTask implements HttpFileDownloadTask.HttpDownloadHandler {
	private static final String TAG = "LocalSongDownloadTask";
	/**
	 * Must be set before the finish callback runs, because a 200 result reads it without a null
	 * check.
	 */
	public SongSummary songSummary;

	public LocalSongDownloadTask(String url, String fileName, int id) {
		super(url, fileName, id);
	}

	@Override
	public final void onFileDownloadFinish(int id, int retCode, String url, String savePath) {
		LogUtils.logPrint(TAG, "onFileDownloadFinish，id:%d,retCode:%d,url:%s,savePath:%s",
				id, retCode, url, savePath);
        if (retCode == HttpURLConnection.HTTP_OK) {
            // The name is the current milliseconds plus the downloaded file's extension: "a/b.m4a"
            // becomes "<millis>.m4a" in the local directory.
            String localSavePath = AppCacheDir.getLocalDir(System.currentTimeMillis() + "." + FileUtils.getFileExtension(savePath));

            FileUtils.copyFile(savePath, localSavePath);

            LogUtils.logDebug(TAG, "savePath:" + localSavePath);
            FileUtils.deleteFile(savePath);

            LocalSongInfo localSongInfo = new LocalSongInfo();
            localSongInfo.path = localSavePath;
            localSongInfo.name = songSummary.songName;
            localSongInfo.artist = songSummary.originalArtist;
            localSongInfo.icon = songSummary.coverPhoto;

            long currentTs = System.currentTimeMillis();
            Date date = new Date();
            date.setTime(currentTs);

            // A chorus counts as an accompaniment when chorusCreator is 0. It then keeps melodyId
            // as recordId and stores chorusInfo in extras.
            boolean isLyric = songSummary.isChorus && (songSummary.chorusCreator == 0);

            localSongInfo.createLyric = isLyric;//是否创建伴奏
            localSongInfo.recordId = (int) songSummary.melodyId;

            // The record model is chorus (2) when isChorus is set, even if isShort is also set;
            // otherwise short (4), otherwise 0.
            int type = 0;
            if (songSummary.isChorus) {
                type = 2;
                if (!isLyric) {
                    // A chorus that is not an accompaniment takes its recordId from
                    // chorusSourceId.
                    localSongInfo.recordId = songSummary.chorusSourceId;
                }
            } else if (songSummary.isShort) {
                type = 4;
            }
            localSongInfo.recordDate = date;
            localSongInfo.duration = songSummary.length;
            localSongInfo.publishStatus = 0;

            localSongInfo.headsetOn = songSummary.singWithMic;
            localSongInfo.reverbType = songSummary.eqIndex;
            // Both volumes are doubled, so a micVolume of 0.4 is stored as 0.8.
            localSongInfo.recordVolume = songSummary.micVolume * 2.0F;
            localSongInfo.musicVolume = songSummary.musicVolume * 2.0F;
            localSongInfo.musicPitch = songSummary.musicPitch;
            localSongInfo.recordModel = type;
            // If building the JSON throws, extras stays unset and the row is still inserted.
            try {
                JSONObject extendInfo = new JSONObject();

                extendInfo.put("download", 1);
                if (localSongInfo.createLyric) {
                    extendInfo.put("chorusInfo", songSummary.chorusInfo);
                }
                // The partner is recorded only when the song's owner is not the logged-in user.
                if (songSummary.userId != UserInfoManager.getInstance().myUid) {
                    extendInfo.put("partner", songSummary.userId);
                }

                localSongInfo.extras = extendInfo.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            localSongInfo.startTime = songSummary.startTime;
            localSongInfo.endTime = songSummary.endTime;

            LocalSongTable.insert(localSongInfo.toContentValues());
        }
	}

	@Override
	public final void onFileDownloading(int id, String url, long total, long current) {
		LogUtils.logPrint(TAG, "onFileDownLoading,id:%d,total:%d,current:%d,url:%s", id, total,
				current, url);
		
	}

	@Override
	public final void cancel() {
		super.cancel();
		listeners.clear();
	}
	
	
	
	
	
}
