/*
 * Follows the inviting user on click by passing the invite's uid to SongDataMgr.addFocus.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.im.model.InviteInfo;
import com.obtalin.manager.SongDataMgr;

/**
 * 邀请
 */
public final class InviteClickListener implements View.OnClickListener {
	public final InviteInfo invite;

	public InviteClickListener(InviteInfo invite) {
		this.invite = invite;
	}

	@Override
	public final void onClick(View v) {
		SongDataMgr.getInstance().addFocus(invite.uid);
	}
}
