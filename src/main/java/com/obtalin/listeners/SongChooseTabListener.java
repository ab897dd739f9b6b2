/*
 * Refreshes the SongChooseFragment page whose tab is reselected, if that page exists and
 * implements IRefreshable. Selecting or unselecting a tab does nothing.
 */
package com.obtalin.listeners;

import com.google.android.material.tabs.TabLayout;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.fragments.SongChooseFragment;
import com.obtalin.util.IRefreshable;

public final class SongChooseTabListener implements TabLayout.OnTabSelectedListener {

	public final SongChooseFragment songChooseFragment;

	public SongChooseTabListener(SongChooseFragment songChooseFragment) {
		this.songChooseFragment = songChooseFragment;
	}


	@Override
	public void onTabSelected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
		// The tab position indexes the fragments array directly, so tabs and array entries must
		// keep the same order.
		BaseFragment fragment = songChooseFragment.fragments[tab.getPosition()];
		if (fragment != null && fragment instanceof IRefreshable) {
			((IRefreshable) fragment).refresh();
		}
	}
}
