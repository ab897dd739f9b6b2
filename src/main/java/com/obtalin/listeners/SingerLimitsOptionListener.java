/*
 * Maps the chosen bottom-sheet option to a limits level and sends it in a
 * "happyagent.updateLimits" request. The option is matched by its string resource, not by its
 * position. The three limit strings give 1, 2 and 3, and any other option sends 0, so picking
 * hagent_singer_limits_2 sends limits "2".
 */
package com.obtalin.listeners;

import com.obtalin.R;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.manager.SongDataMgr;

/**
 * 签约服务限制类别选项事件
 */
public final class SingerLimitsOptionListener implements BottomOptionsDialog.OnOptionsClickListener {
	@Override
	public final void onOptionClick(int position, int messageRes, String message) {
		int limits = 0;
		if (messageRes == R.string.hagent_singer_limits_1) {
			limits = 1;
		} else if (messageRes == R.string.hagent_singer_limits_2) {
			limits = 2;
		} else if (messageRes == R.string.hagent_singer_limits_3) {
			limits = 3;
		}

		SongDataMgr mgr = SongDataMgr.getInstance();
		mgr.request(null, "happyagent.updateLimits", "cmd", "happyagent.updateLimits",
				"limits", String.valueOf(limits));
	}
}
