/*
 * Hosts a one-page pager whose only tab and action title are the fixed English TITLE, with a new
 * FamilyRankFragment as its page.
 */
package com.obtalin.family.activity;

import androidx.fragment.app.Fragment;


/**
 * The family rank page (from the discover and KTV headers).
 */
public class FamilyRankActivity extends VPBaseActivity {
    public static final String TITLE = "Family rank";

    @Override
    public final String[] getTitles() {
        return new String[]{TITLE};
    }

    @Override
    public final String getActionTitle() {
        return TITLE;
    }

    @Override
    public final Fragment createFragment(int i) {
        // The index is ignored; with a single title, only page 0 is requested.
        return new FamilyRankFragment();
    }
}
