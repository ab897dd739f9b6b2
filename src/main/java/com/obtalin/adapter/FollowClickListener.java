/*
 * Click listener that asks SongDataMgr to add a focus on the uid of the user fixed at
 * construction.
 */
package com.obtalin.adapter;

import android.view.View;

import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.UserInfo;

public final class FollowClickListener implements View.OnClickListener {
    public final UserInfo user;

    public FollowClickListener(UserInfo user) {
        this.user = user;
    }

    @Override
    public final void onClick(View v) {
        SongDataMgr.getInstance().addFocus(user.uid);
    }
}
