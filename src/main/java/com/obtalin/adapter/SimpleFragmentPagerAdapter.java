/*
 * Pager adapter over a fixed array of fragments. FragmentStatePagerAdapter may destroy pages and
 * later ask getItem for them again by position. The one-argument constructor leaves fragments
 * unset, so the array must be assigned before the pager reads the count.
 */
package com.obtalin.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class SimpleFragmentPagerAdapter extends FragmentStatePagerAdapter {
    public Fragment[] fragments;
    public SimpleFragmentPagerAdapter(FragmentManager fm, Fragment[] frags) {
        super(fm);
        fragments = frags;
    }

    // Not usable; always throws.
    public SimpleFragmentPagerAdapter() {
        super(null);
        throw null;
    }

    public SimpleFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final int getCount() {
        return fragments.length;
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments[position];
    }
}
