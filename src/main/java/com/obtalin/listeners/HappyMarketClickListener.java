/*
 * Starts HappyMarketActivity on click through the ActivityManager helper. It holds no state, so
 * one instance can serve any number of views.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.activity.HappyMarketActivity;
import com.obtalin.manager.ActivityManager;

/**
 * 跳转到 HappyMarketActivity
 */
public final class HappyMarketClickListener implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
		ActivityManager.startActivityOfClass(HappyMarketActivity.class);
	}
}
