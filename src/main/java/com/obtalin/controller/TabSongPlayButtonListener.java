/*
 * Records a play-button click in the tab song list with NewUserTracker and does nothing else.
 */
package com.obtalin.controller;

import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.manager.NewUserTracker;

public final class TabSongPlayButtonListener implements TabSongListAdapter.OnPlayButtonHandleListener {

    @Override
    public final void onPlayButtonClick() {
        NewUserTracker.trackPlayClick();
    }
}
