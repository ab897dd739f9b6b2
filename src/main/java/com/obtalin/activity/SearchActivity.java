/*
 * Hosts a search fragment in an otherwise empty layout and passes the caller's "key_from_type"
 * extra, defaulting to 0, on as the fragment's argument.
 */
package com.obtalin.activity;

import android.os.Bundle;

import com.obtalin.R;
import com.obtalin.fragments.SearchFragment;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity {
    public int fromType = 0;
    public SearchFragment searchFragment;

    @Override
    public final boolean handleBackPressed() {
        // Returns false unconditionally; back handling is registered separately through
        // enableBackCallback at the end of initContent.
        return false;
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_none);

        if(getIntent() != null)
            fromType = getIntent().getIntExtra("key_from_type", 0);

        searchFragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt("key_from_type", fromType);
        searchFragment.setArguments(args);
        // Adds a new fragment each time initContent runs, into the main_content container of
        // activity_none.
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, searchFragment).commit();

        enableBackCallback();
    }

    @Override
    public final void releaseData() {

    }
}
