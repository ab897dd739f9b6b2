/*
 * Click handler for one row. On click it hands the captured InviteInfo's uid to the SongDataMgr
 * singleton's addFocus. The view argument is not used.
 */
package com.obtalin.adapter;

import android.view.View;

import com.obtalin.im.model.InviteInfo;
import com.obtalin.manager.SongDataMgr;

public final class ItemAttentionClickListener implements View.OnClickListener {
    public final InviteInfo info;
    public ItemAttentionClickListener(InviteInfo info) {
        this.info = info;
    }

    @Override
    public final void onClick(View view) {
        SongDataMgr.getInstance().addFocus(info.uid);
    }
}
