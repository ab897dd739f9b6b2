/*
 * Pager adapter that copies a list of fragments into the base class's fragments array. It reads
 * each page title from a parallel list of strings at the same index.
 */
package com.obtalin.listeners;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obtalin.adapter.SimpleFragmentPagerAdapter;

import java.util.ArrayList;

public final class TitledFragmentPagerAdapter extends SimpleFragmentPagerAdapter {
	public final ArrayList<String> titles;

	public TitledFragmentPagerAdapter(FragmentManager fm, ArrayList<? extends Fragment> fragments, ArrayList<String> titles) {
		super(fm);
		this.titles = titles;

		// The array is sized from the list and filled once, so later changes to the list do not
		// change the pages. The titles list is kept by reference, so edits to it show up in later
		// getPageTitle calls.
		this.fragments = new Fragment[fragments.size()];
		fragments.toArray(this.fragments);
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		return this.titles.get(position);
	}
}
