/*
 * Single-fragment host for the user search list, backed by the happyagent.searchUser command.
 */
package com.obtalin.activity;

import android.os.Bundle;

import com.obtalin.R;
import com.obtalin.fragments.HappySearchFragment;
import com.obtalin.fragments.SimpleCmdListFragment;
import com.obtalin.util.ResUtils;

public class HappySearchActivity extends BaseActivity {
    public HappySearchFragment searchFragment;

    @Override
    public final boolean handleBackPressed() {
        // Returning false leaves the back press unconsumed.
        return false;
    }

    @Override
    public final void releaseData() {

    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_none);
        // The arguments are built on every start but applied only to a newly created fragment.
        Bundle args = SimpleCmdListFragment.newArguments("happyagent.searchUser", false, true, true,
                ResUtils.getString(R.string.hagent_tip_no_search));
        // A fresh start skips the lookup. On recreation the fragment manager has already restored
        // the fragment into main_content, so that one is reused.
        searchFragment = savedInstanceState == null ? null
                : (HappySearchFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (searchFragment == null) {
            searchFragment = new HappySearchFragment();
            searchFragment.setArguments(args);

            // The fragment is added only when none was restored on recreation.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, searchFragment)
                    .commit();
        }
        enableBackCallback();
    }
}
