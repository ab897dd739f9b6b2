/*
 * Counts each play-button click in a song list through NewUserTracker.
 */
package com.obtalin.singer;

import com.obtalin.adapter.TabSongListAdapter;
import com.obtalin.manager.NewUserTracker;

/**
 * 播放监听
 */
public final class PlayButtonListener implements TabSongListAdapter.OnPlayButtonHandleListener {
	@Override
	public void onPlayButtonClick() {
		NewUserTracker.trackPlayClick();
	}
}
