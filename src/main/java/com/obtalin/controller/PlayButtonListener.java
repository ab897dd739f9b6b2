/*
 * Reports each song-list play-button click by calling NewUserTracker.track().
 */
package com.obtalin.controller;

import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.manager.NewUserTracker;

public final class PlayButtonListener implements TabSongListAdapter.OnPlayButtonHandleListener {
    @Override
    public final void onPlayButtonClick() {
        NewUserTracker.track();
    }
}
