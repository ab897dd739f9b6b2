/*
 * Listens to the home screen tabs and acts only on reselection. Tapping the tab that is already
 * selected refreshes the fragment at that tab's index, if that fragment implements IRefreshable.
 * Selecting and unselecting a tab do nothing.
 */
package com.obtalin.listeners;

import com.google.android.material.tabs.TabLayout;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.fragments.HomeFragment;
import com.obtalin.util.IRefreshable;

/**
 * 首页的tab事件监听器
 */
public final class HomeTabListener implements TabLayout.OnTabSelectedListener {

	public final HomeFragment homeFragment;

	public HomeTabListener(HomeFragment homeFragment) {
		this.homeFragment = homeFragment;
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
		// The tab position indexes the fragments array directly, so the tabs and the array entries
		// must keep the same order and count.
		BaseFragment fragment = this.homeFragment.fragments[tab.getPosition()];
		if (fragment instanceof IRefreshable) {
			((IRefreshable) fragment).refresh();
		}
	}
}
