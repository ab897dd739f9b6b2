/*
 * Sends a "happyagent.experienceGet" request on click, with the item's id and experience fields
 * turned into strings for the "type" and "id" parameters. The item is fixed at construction, so
 * each item needs its own listener.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.HappyExperienceItem;

/**
 * 体验
 */
public final class HappyExperienceClickListener implements View.OnClickListener {
	public final HappyExperienceItem experience;

	public HappyExperienceClickListener(HappyExperienceItem experience) {
		this.experience = experience;
	}

	@Override
	public final void onClick(View v) {
		SongDataMgr mgr = SongDataMgr.getInstance();
		mgr.request(null, "happyagent.experienceGet",
				"cmd", "happyagent.experienceGet",
				"type", String.valueOf(experience.id),
				"id", String.valueOf(experience.experience));
	}
}
