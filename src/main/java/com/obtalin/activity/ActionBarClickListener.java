/*
 * Click handler that jumps the hot-song list back to its first row and then asks the list helper
 * to reload. Each step is skipped if the activity has not created that object yet.
 */
package com.obtalin.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.component.ultraptr.mvc.MVCHelper;

/**
 * 滚动到顶并刷新
 */
public final class ActionBarClickListener implements View.OnClickListener {

    public final HotSongActivity activity;

    public ActionBarClickListener(HotSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        RecyclerView listView = activity.listView;
        if (null != listView) {
            // The jump has no animation, so the list is already at the top when the reload starts.
            listView.scrollToPosition(0);
        }
        MVCHelper mvcHelper = activity.mvcHelper;
        if (null != mvcHelper) {
            mvcHelper.refresh(
                false
            );
        }
    }
}
