/*
 * Click handler that passes the uid of the InviteInfo it was built with to SongDataMgr.addFocus.
 * The clicked view is ignored.
 */
package com.obtalin.adapter;

import android.view.View;

import com.obtalin.im.model.InviteInfo;
import com.obtalin.manager.SongDataMgr;

public final class AttentionClickListener implements View.OnClickListener {
    public final InviteInfo info;

    public AttentionClickListener(InviteInfo info) {
        this.info = info;
    }

    @Override
    public final void onClick(View view) {
        SongDataMgr.getInstance().addFocus(info.uid);
    }
}
