/*
 * Two-tab screen listing recommended and followed users. Each tab is a list fragment bound to its
 * own happyagent command, and a search button opens HappySearchActivity. Back presses go first to
 * visible BaseFragments, then to the fragment back stack, and only then to default handling.
 */
package com.obtalin.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obtalin.R;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.fragments.HappyFocusUsersFragment;
import com.obtalin.fragments.HappyRecommendUsersFragment;
import com.obtalin.fragments.SimpleCmdListFragment;
import com.obtalin.util.ResUtils;

import java.util.List;

public class HappyMarketActivity extends BaseTabsActivity {

    @Override
    public final boolean handleBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        // Scans from the end of the fragment list. The first visible BaseFragment that intercepts
        // consumes the press.
        for (int i = fragmentList.size() -1; i >= 0; i--) {
            Fragment fragment = fragmentList.get(i);
            if (fragment.isVisible() && (fragment instanceof BaseFragment)) {
                if (((BaseFragment) fragment).shouldInterceptBack()) {
                    return true;
                }
            }
        }

        // Pops one entry per press. Returning false lets the press go on.
        if (fm.getBackStackEntryCount() != 0) {
            fm.popBackStack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_happy_market;
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        setTitle(R.string.hagent_title_singer_market);
        findViewById(R.id.btn_search).setOnClickListener(new HappyMarketSearchClickListener());
        enableBackCallback();
    }

    @Override
    public final BaseFragment[] createFragments() {
        // Both tabs share the same three flags and differ only in command and empty-list text.
        Bundle recommendArgs = SimpleCmdListFragment.newArguments("happyagent.randomRecommendList", true, true, false,
                ResUtils.getString(R.string.hagent_tip_no_recommend_users));
        HappyRecommendUsersFragment recommendFragment = new HappyRecommendUsersFragment();
        recommendFragment.setArguments(recommendArgs);

        Bundle focusArgs = SimpleCmdListFragment.newArguments("happyagent.getFocusList", true, true, false,
                ResUtils.getString(R.string.hagent_tip_no_focus));
        HappyFocusUsersFragment focusFragment = new HappyFocusUsersFragment();
        focusFragment.setArguments(focusArgs);

        return new BaseFragment[] {
            recommendFragment,
            focusFragment
        };
    }

    @Override
    public final String[] createTitles() {
        // Must keep the order of createFragments: recommend first, focus second.
        return new String[]{
                getString(R.string.hagent_title_recommend),
                getString(R.string.hagent_title_my_focus)
        };
    }
}
