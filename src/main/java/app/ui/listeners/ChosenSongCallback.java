/*
 * Hooks the song list's play button to the chooser dialog, so that pressing it first hides the
 * keyboard that the search field opened.
 */
package app.ui.listeners;

import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.ktv.fragments.ChosenSongDialogFragment;

/**
 * A song's play (download) button in the KTV chooser first puts the keyboard away.
 */
public final class ChosenSongCallback implements TabSongListAdapter.OnPlayButtonHandleListener {
    public final ChosenSongDialogFragment dialog;

    public ChosenSongCallback(ChosenSongDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPlayButtonClick() {
        dialog.hideKeyboard(dialog.searchInput);
    }
}
