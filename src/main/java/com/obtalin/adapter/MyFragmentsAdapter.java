/*
 * Serves a fixed array of fragments to a pager by position; fragments must be assigned before the
 * pager asks, and a null array gives zero pages.
 */
package com.obtalin.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class MyFragmentsAdapter extends FragmentPagerAdapter {
    public Fragment[] fragments;

    public MyFragmentsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments == null ? null : fragments[position];
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.length;
    }
}
