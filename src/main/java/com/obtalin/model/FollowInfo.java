package com.obtalin.model;

import org.json.JSONObject;

public class FollowInfo {
	public int userId = 0;
	public String nickname = ""; 
	public long followTime;

	public FollowInfo() {
	}
	
	public FollowInfo(JSONObject json) {
		if (json == null) return;
		
		json.optInt("toUid");
		userId = json.optInt("fromUid");
		String fromNick = json.optString("fromNick");
		nickname = fromNick;
		json.optInt("fromSex");
		json.optInt("fromArea");
		// Read as a long, so values beyond int range are kept whole.
		followTime = json.optLong("followTime");
		json.optString("text");
	}
}
