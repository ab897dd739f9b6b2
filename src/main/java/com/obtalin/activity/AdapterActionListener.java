/*
 * Row tap handler for ChosenSongDialogFragment. It first hides the keyboard of the search field,
 * then looks up the song at the tapped position through the adapter.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.ktv.fragments.ChosenSongDialogFragment;
import com.obtalin.model.SongInfo;

/**
 * A tap on a song row in the KTV chooser: a downloaded song is queued to sing.
 */
public final class AdapterActionListener {
    public final ChosenSongDialogFragment dialog;

    public AdapterActionListener(ChosenSongDialogFragment dialog) {
        this.dialog = dialog;
    }

    public void onItemClick(View view, int position) {
        dialog.hideKeyboard(dialog.searchInput);
        SongInfo song = dialog.adapter.getSongInfoAt(position);
        // 105 is the download state of a finished download.
        if (song != null && song.downloadInfo != null && song.downloadInfo.progress == 105) {
            dialog.adapter.startSingOrChorus(song);
        }
    }
}
