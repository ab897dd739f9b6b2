/*
 * Wallet tab pager: the fragments go to the base adapter, and each page title is titles[position],
 * so titles needs an entry for every page.
 */
package com.obtalin.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obtalin.adapter.SimpleFragmentPagerAdapter;

public final class WalletPagerAdapter extends SimpleFragmentPagerAdapter {

    public final String[] titles;

    public WalletPagerAdapter(FragmentManager manager, Fragment[] fragments, String[] titles) {
        super(manager, fragments);
        this.titles = titles;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
