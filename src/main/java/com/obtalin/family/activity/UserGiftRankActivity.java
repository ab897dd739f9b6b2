/*
 * Shows one rank page whose title and header come from the "data" extra, and hands the rank type
 * and header to a UserGiftRankListFragment.
 */
package com.obtalin.family.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obtalin.family.model.UserRankTitleInfo;

/**
 * A user's gift rank: extra "type" 0 for the wealth (gifts sent) rank, 1 for the popularity
 * (gifts received) rank, "data" the header.
 */
public class UserGiftRankActivity extends VPBaseActivity {
    @Override
    public final String[] getTitles() {
        UserRankTitleInfo info = getIntent().getParcelableExtra("data");
        // A missing header gives one empty title, not an empty array.
        return new String[]{info == null ? "" : info.title};
    }

    @Override
    public final Fragment createFragment(int i) {
        Bundle args = new Bundle();
        // Type defaults to 0 when the extra is absent; every page index gets the same arguments.
        args.putInt("type", getIntent().getIntExtra("type", 0));
        args.putParcelable("head_info_data", getIntent().getParcelableExtra("data"));
        UserGiftRankListFragment fragment = new UserGiftRankListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
