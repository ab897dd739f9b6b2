/*
 * Play-button listener for song lists that records each press through NewUserTracker.
 */
package com.obtalin.fragments;

import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.manager.NewUserTracker;

public final class PlayButtonHandler implements TabSongListAdapter.OnPlayButtonHandleListener {
    @Override
    public final void onPlayButtonClick() {
        NewUserTracker.recordPlay();
    }
}
