/*
 * On click, runs the song-edit activity's static score-tips animation for the held activity and
 * does nothing else.
 */
package com.obtalin.activity;

import android.view.View;

public final class SongEditBackListener implements View.OnClickListener {
    public final SongEditActivity activity;

    public SongEditBackListener(SongEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SongEditActivity.playScoreTipsAnimation(activity);
    }
}
