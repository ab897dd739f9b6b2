/*
 * Click handler that re-enables the song-info screen's right-hand action button.
 */
package com.obtalin.activity;

import android.view.View;

public final class EnableButtonClickListener implements View.OnClickListener {
    public final EditSongInfoActivity activity;

    public EnableButtonClickListener(EditSongInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.actionRight.setEnabled(true);
    }
}
