/*
 * Closes the given dialog and then sets the user's ticketCount to 1 on click. The user object is
 * changed in place, so every holder of that same reference sees the new count.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.dialog.AlertDialog;
import com.obtalin.model.UserInfo;

/**
 * 关闭对话框并标记用户
 */
public final class DismissAndMarkUserListener implements View.OnClickListener {
	public final AlertDialog dialog;
	public final UserInfo user;

	public DismissAndMarkUserListener(AlertDialog dialog, UserInfo user) {
		this.dialog = dialog;
		this.user = user;
	}


	@Override
	public void onClick(View view) {
		this.dialog.dismiss();

		this.user.ticketCount = 1;
	}
}
