/*
 * Opens VideoClipsListActivity through ActivityManager when the clicked view's tag is 0, which
 * TitleHolder sets for a title in the first position.
 */
package com.obtalin.videoclips.adapter;

import android.view.View;

import com.obtalin.manager.ActivityManager;
import com.obtalin.videoclips.activity.VideoClipsListActivity;

public final class TitleClickListener implements View.OnClickListener {
    @Override
    public final void onClick(final View view) {
        if (((int) view.getTag()) == 0) {
            ActivityManager.startActivityOfClass(VideoClipsListActivity.class);
        }
    }
}
