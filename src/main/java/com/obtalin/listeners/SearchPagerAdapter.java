/*
 * Pager adapter for the search screen whose pages come from the given fragment array. Titles are
 * read from the search fragment's tabTitles at the same index on every call, so tabTitles needs
 * one entry for each page.
 */
package com.obtalin.listeners;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obtalin.adapter.SimpleFragmentPagerAdapter;
import com.obtalin.fragments.SearchFragment;

public final class SearchPagerAdapter extends SimpleFragmentPagerAdapter {
	public final SearchFragment searchFragment;

	public SearchPagerAdapter(SearchFragment searchFragment, FragmentManager fm, Fragment[] fragments) {
		super(fm, fragments);
		this.searchFragment = searchFragment;
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		return searchFragment.tabTitles[position];
	}
}
