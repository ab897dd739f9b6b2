/*
 * Reports each play button click from the song list adapter to NewUserTracker as a play event.
 */
package com.obtalin.activity;

import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.manager.NewUserTracker;

public final class PlayButtonTrackListener implements TabSongListAdapter.OnPlayButtonHandleListener {
    @Override
    public void onPlayButtonClick() {
        NewUserTracker.trackPlay();
    }
}
