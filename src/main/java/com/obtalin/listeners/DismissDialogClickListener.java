/*
 * Closes a share action dialog on click, using dismissAllowingStateLoss so that a click arriving
 * after the host's state is saved does not throw.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.fragments.BaseShareActionDialogFragment;

/**
 * 分享对话框的关闭事件
 */
public final class DismissDialogClickListener implements View.OnClickListener {

	public final BaseShareActionDialogFragment dialog;

	public DismissDialogClickListener(BaseShareActionDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismissAllowingStateLoss();
	}
}
