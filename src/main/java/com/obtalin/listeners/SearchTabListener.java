/*
 * Repeats the current search when another search tab is selected, so the newly shown tab gets
 * results for the text already typed. An empty search box sends nothing, and reselecting or
 * leaving a tab does nothing.
 */
package com.obtalin.listeners;

import android.text.TextUtils;

import com.google.android.material.tabs.TabLayout;
import com.obtalin.fragments.SearchFragment;

/**
 * 搜索界面标签切换监听器
 */
public final class SearchTabListener implements TabLayout.OnTabSelectedListener {
	public final SearchFragment searchFragment;

	public SearchTabListener(SearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		SearchFragment fragment = searchFragment;
		String query = fragment.searchInput.getText().toString();
		if (!TextUtils.isEmpty(query)) {
			fragment.search(query, false);
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}
}
