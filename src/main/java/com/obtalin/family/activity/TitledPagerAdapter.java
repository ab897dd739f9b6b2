/*
 * Pager adapter that hands the fragments to SimpleFragmentPagerAdapter and takes each tab's title
 * from a parallel array indexed by page position.
 */
package com.obtalin.family.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obtalin.adapter.SimpleFragmentPagerAdapter;

public final class TitledPagerAdapter extends SimpleFragmentPagerAdapter {

    public final String[] titles;

    public TitledPagerAdapter(FragmentManager fm, Fragment[] Fragments, String[] titles) {
        super(fm, Fragments);

        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position must be below titles.length, or this throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
