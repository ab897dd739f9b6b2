/*
 * Jumps the activity's list to its first row at once, without a smooth scroll.
 */
package com.obtalin.activity;

import android.view.View;

/**
 * Tapping the action bar takes the hot song list back to its top.
 */
public final class HotSongScrollToTopListener implements View.OnClickListener {
    public final HotSongActivity activity;

    public HotSongScrollToTopListener(HotSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.listView.scrollToPosition(0);
    }
}
