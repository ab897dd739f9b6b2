/*
 * Tab listener for the tabs activity. Its select, unselect and reselect callbacks all leave state
 * unchanged, so tab changes trigger no extra work here.
 */
package com.obtalin.activity;

import com.google.android.material.tabs.TabLayout;

public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final BaseTabsActivity activity;

    public TabSelectionListener(BaseTabsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}
