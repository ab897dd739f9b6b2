/*
 * Opens the song info screen for the HotSearchTag stored as the clicked view's tag. Views without
 * a tag are ignored, so one shared instance serves every tag view.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.model.HotSearchTag;
import com.obtalin.util.IntentHelper;

/**
 * 搜索热门标签点击事件
 */
public final class HotSearchTagClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View view) {
		HotSearchTag tag = (HotSearchTag) view.getTag();
		if (tag != null) {
			IntentHelper.startSongInfoActivity(tag.tagId, 0, false, false);
		}
	}
}
