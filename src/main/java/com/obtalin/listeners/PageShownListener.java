/*
 * Calls onShown on the fragment of the newly selected ViewPager page and skips null slots, so each
 * page is told when it is selected. The list must use the same indexes as the pager's pages.
 */
package com.obtalin.listeners;

import androidx.viewpager.widget.ViewPager;

import com.obtalin.fragments.BaseFragment;

import java.util.ArrayList;

public final class PageShownListener extends ViewPager.SimpleOnPageChangeListener {
	public final ArrayList<BaseFragment> fragments;

	public PageShownListener(ArrayList<BaseFragment> fragments) {
		this.fragments = fragments;
	}

	@Override
	public final void onPageSelected(int position) {
		BaseFragment fragment = this.fragments.get(position);
		if (fragment != null) {
			fragment.onShown();
		}
	}
}
