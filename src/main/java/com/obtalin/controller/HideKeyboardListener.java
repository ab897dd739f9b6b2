/*
 * Hides the soft keyboard whenever a play button in the song list adapter is pressed, using the
 * window token of ChosenSongController's searchEdit.
 */
package com.obtalin.controller;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obtalin.adapter.TabSongListAdapter;

public final class HideKeyboardListener implements TabSongListAdapter.OnPlayButtonHandleListener {
    public final ChosenSongController controller;

    public HideKeyboardListener(ChosenSongController controller) {
        this.controller = controller;
    }

    @Override
    public void onPlayButtonClick() {
        View edit = controller.searchEdit;
        InputMethodManager manager = (InputMethodManager) edit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flags value of 0 hides the keyboard whether it was opened implicitly or explicitly.
        manager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }
}
