/*
 * Deletes a chosen song picked in the long-press dialog set up by ChosenSongItemListener. The
 * song's row is removed from MelodyTable by id and its downloaded media files are removed from
 * disk. The adapter then reloads everything and the controller's pending flag is set.
 */
package com.obtalin.controller;

import android.widget.Toast;

import com.database.table.MelodyTable;
import com.obtalin.R;
import com.obtalin.fragments.ListDialogFragment;
import com.obtalin.manager.DownloadMgr;
import com.obtalin.model.SongInfo;
import com.obtalin.util.TipHelper;

import java.io.File;

public final class SongDeleteListener implements ListDialogFragment.OnListItemListener {
    public final ChosenSongItemListener owner;

    public SongDeleteListener(ChosenSongItemListener owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(int which) {
        ChosenSongController controller = owner.controller;
        if (controller.adapter != null) {
            // A song still downloading is refused with a tip and nothing is deleted; only a stored
            // song is deleted.
            if (controller.adapter.isDownloadingRow(which)) {
                TipHelper.showStringRes(R.string.downloading_song_delete_invalid, Toast.LENGTH_SHORT);
                return;
            } else {
                SongInfo song = controller.adapter.getSongInfoAt(which);
                if (song != null) {
                    MelodyTable.delete("_id=?", new String[]{String.valueOf(song.id)});
                    DownloadMgr downloadMgr = DownloadMgr.getInstance();
                    // Each media field is mapped to its local path through getChosenMusicPath;
                    // null or empty paths are skipped below, and only files that exist are
                    // deleted.
                    String[] urls = {
                            downloadMgr.getChosenMusicPath(song.music),
                            downloadMgr.getChosenMusicPath(song.original),
                            downloadMgr.getChosenMusicPath(song.lyric),
                            downloadMgr.getChosenMusicPath(song.original),
                            downloadMgr.getChosenMusicPath(song.ktvMv),
                    };

                    for (String url : urls) {
                        if (url != null && url.length() > 0) {
                            File file = new File(url);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }

                    // The list is refreshed only when a song was found at the selected row.
                    controller.adapter.loadAll();
                    controller.pending = true;
                }
            }
        }
    }
}
