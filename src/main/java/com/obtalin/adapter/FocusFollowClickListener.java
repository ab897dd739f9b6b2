/*
 * Holds one UserInfo and, on click, passes its uid to SongDataMgr.addFocus. The uid is read at
 * click time, so later changes to that object are seen.
 */
package com.obtalin.adapter;

import android.view.View;

import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.UserInfo;

/**
 * Follows the given user by uid when clicked.
 */
public final class FocusFollowClickListener implements View.OnClickListener {
    public final UserInfo userInfo;

    public FocusFollowClickListener(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public final void onClick(View v) {
        SongDataMgr.getInstance().addFocus(userInfo.uid);
    }
}
