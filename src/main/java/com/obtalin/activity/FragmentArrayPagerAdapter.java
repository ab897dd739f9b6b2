/*
 * Pager adapter backed by a fixed fragment array. The page count is the array length, and each
 * page is the fragment at that index.
 */
package com.obtalin.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public final class FragmentArrayPagerAdapter extends FragmentPagerAdapter {
    public final Fragment[] fragments;

    public FragmentArrayPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public final int getCount() {
        return this.fragments.length;
    }

    @Override
    public final Fragment getItem(int position) {
        return this.fragments[position];
    }
}
