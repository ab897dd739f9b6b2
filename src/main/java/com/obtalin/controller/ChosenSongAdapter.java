/*
 * Adapter for the chosen song list that sends the song ids to the server through
 * melody.updateDownloadMelody each time it is given data. It first builds an MD5 hash of the id
 * list and compares it with the hash saved in preferences. Reloading the same list therefore sends
 * no request.
 */
package com.obtalin.controller;

import android.content.SharedPreferences;
import android.util.SparseArray;

import com.obtalin.Configure;
import com.obtalin.activity.ChosenSongActivity;
import com.obtalin.adapter.DownSongAdapter;
import com.obtalin.model.SongInfo;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public final class ChosenSongAdapter extends DownSongAdapter {

    public final ChosenSongController controller;

    public ChosenSongAdapter(ChosenSongController controller, ChosenSongActivity activity, int mode) {
        super(activity, true, mode == 0, mode, true);
        this.controller = controller;
        // songCache and filteredSongs are set before loadAll, which runs inside the constructor.
        this.songCache = new SparseArray<>();
        this.filteredSongs = new ArrayList<>();
        this.loadAll();
    }

    @Override
    public final void init(List<SongInfo> data) {
        super.init(data);
        // Null data counts as zero songs, and null entries in the list are skipped.
        int count = data == null ? 0 : data.size();
        StringBuilder ids = new StringBuilder();

        // Builds a comma-terminated id list, so ids 3 and 7 give "3,7,". Order matters: the same
        // songs in another order hash differently and are sent again.
        for (int i = 0; i < count; ++i) {
            SongInfo songInfo = data.get(i);
            if (songInfo != null) {
                ids.append(songInfo.id);
                ids.append(",");
            }
        }

        String newValue = com.utils.Utils.md5String(ids.toString());
        Configure configure = Configure.getInstance();
        String oldValue = configure.prefs.getString("song_list_dataset_already_changed", null);
        LogUtils.logDebug("ChosenSongController", "------> " + newValue + "  " + oldValue + "  " + ids.toString());
        // Report the downloaded melodies only when the id list differs from the last reported one
        if (!newValue.equals(oldValue)) {
            controller.dataMgr.request(null, "melody.updateDownloadMelody", "cmd", "melody.updateDownloadMelody", "melodyIds", ids.toString());
            configure = Configure.getInstance();
            SharedPreferences.Editor prefs = configure.prefs;
            // The new hash is saved only after the request is issued, so the next init with the
            // same ids takes the else branch.
            prefs.putString("song_list_dataset_already_changed", newValue);
            prefs.apply();
        } else {
            LogUtils.logDebug("ChosenSongController", "无需发送");
        }

    }
}
