/*
 * Adds a focus on the friend shown in a recommended row, and hides the clicked view so it cannot
 * be tapped again.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.manager.GoogleAnalyticsManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.RcFriendInfo;

public final class RecomFriendRemoveClickListener implements View.OnClickListener {
    public final RecomFocusActivity.RecomAdapter adapter;

    public RecomFriendRemoveClickListener(RecomFocusActivity.RecomAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        // The view's tag must hold the row's Integer index into the adapter's friend list;
        // otherwise the cast or the lookup fails.
        int idx = (int)v.getTag();
        RcFriendInfo info = this.adapter.friendList.get(idx);
        v.setVisibility(View.GONE);
        SongDataMgr.getInstance().addFocus(info.uid);
        // The analytics instance is fetched, but no event is sent
        GoogleAnalyticsManager.getInstance();
    }
}
