/*
 * Asks the server for the ids of the current user's songs and un-publishes local songs that the
 * server no longer lists. The constructor prepares a POST for "song._getUserSongIds" and registers
 * the task as its own response handler. onResponse checks the reply and collects the valid ids. It
 * then loads the user's published local rows, resets each row whose songId is missing from the
 * set, and posts a ClientEvent for each reset.
 */
package com.obtalin.task;

import android.content.ContentValues;

import com.database.DbHelper;
import com.database.model.LocalSongInfo;
import com.database.table.LocalSongTable;
import com.obtalin.event.ClientEvent;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.url.URLParam;
import com.task.HttpJsonTask;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalSongStatusCheckTask extends HttpJsonTask implements HttpJsonTask.HttpThreadResponseHandler {
	public LocalSongStatusCheckTask() {
		super(4096);

		// The encoded query string is sent as the POST body.
		URLParam param = new URLParam("song._getUserSongIds");
		String url = param.buildEncodedQuery(true);
		method = "POST";
		params = url;

		setResponseHandler(this);
	}

	@Override
	public final void onResponse(int tag, int id, JSONObject jsonObj) {
		int uid = UserInfoManager.getInstance().myUid;
		// Does nothing when no user is logged in or there is no response.
		if (uid <= 0 || jsonObj == null) {
			return;
		}

		try {
			int code = jsonObj.optInt("code", -1);
			int inUid = jsonObj.optInt("user", -1);
			JSONArray array = jsonObj.optJSONArray("data");

			LogUtils.logPrint("LocalSongStatusCheckTask", "server:" + jsonObj.toString());
			// The reply is used only if code is 0, it is for the same user, and it has a data
			// array. An empty array therefore resets every published row.
			if (code == 0 && inUid == uid && array != null) {
				HashSet<Integer> songIds = new HashSet<>();
				for (int i = 0, count = array.length(); i < count; ++i) {
					// Entries that are not integers read as -1; they are skipped along with any
					// other non-positive value.
					int melodyId = array.optInt(i, -1);
					if (melodyId > 0) {
						songIds.add(melodyId);
					}
				}

				// Selects the current user's rows that have publishStatus 1 and a positive
				// song_id.
				String sql = String.format(Locale.getDefault(), "select *,rowid from %s where %s=%d and %s=%d and %s>%d;",
						"local_song", "uid", uid, "publishStatus", 1,
						"song_id", 0);

				ArrayList<LocalSongInfo> localSongInfos = DbHelper.instance.queryList(LocalSongInfo.class, sql);
				int size1 = 0;
				if (localSongInfos != null && (size1 = localSongInfos.size()) > 0) {
					for (int i = 0; i < size1; ++i) {
						LocalSongInfo songInfo = localSongInfos.get(i);
						// For example, if the server returns [12, 30] and the local songIds are 12
						// and 44, only song 44 is reset.
						if (!songIds.contains(songInfo.songId)) {
							ContentValues values = new ContentValues();
							values.put("publishStatus", 0);
							values.put("song_id", 0);
							values.put("uid", 0);
							// publishStatus, song_id and uid are all reset to 0, so the row no
							// longer matches this query on later runs.
							LocalSongTable.updateBySongId(values, songInfo.songId);

							LogUtils.logPrint("LocalSongStatusCheckTask", "update song:" + songInfo.songId);

							// One event is posted for each reset song, carrying that songId.
							EventBus.getDefault().post(new ClientEvent(1074, songInfo.songId, 0));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
