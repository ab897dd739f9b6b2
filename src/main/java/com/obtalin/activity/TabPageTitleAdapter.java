/*
 * Supplies tab titles for a fragment pager whose owner may be a tabs activity, the home fragment
 * or the song-choose fragment. pageType picks which owner's title array is read.
 */
package com.obtalin.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obtalin.adapter.SimpleFragmentPagerAdapter;
import com.obtalin.fragments.HomeFragment;
import com.obtalin.fragments.SongChooseFragment;

public final class TabPageTitleAdapter extends SimpleFragmentPagerAdapter {
    public final int pageType;
    public final Object owner;

    public TabPageTitleAdapter(
        Object owner,
        FragmentManager fm,
        Fragment[] fragments,
        int pageType
    ) {
        super(fm, fragments);
        this.pageType = pageType;
        this.owner = owner;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // 0 reads the activity's titles, 1 reads the home fragment's tabTitles, and anything else
        // reads the song-choose titles. For example, pageType 1 with position 2 returns
        // tabTitles[2]. The owner must be of the matching type.
        switch (pageType) {
            case 0:
                return ((BaseTabsActivity)this.owner).titles[position];
            case 1:
                return ((HomeFragment)this.owner).tabTitles[position];
            default:
                return ((SongChooseFragment)this.owner).titles[position];
        }
    }
}
