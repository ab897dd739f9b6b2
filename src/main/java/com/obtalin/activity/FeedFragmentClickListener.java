/*
 * Refreshes the feed on click by looking up the fragment tagged "FeedFragment" in the feed
 * activity's fragment manager.
 */
package com.obtalin.activity;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.obtalin.fragments.FeedFragment;

public final class FeedFragmentClickListener implements View.OnClickListener {
    public final FeedActivity activity;

    public FeedFragmentClickListener(FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The lookup gives null when nothing was added under that tag, and the type check skips a
        // fragment of another class, so in both cases the click does nothing.
        Fragment feedFragment = this.activity.getSupportFragmentManager().findFragmentByTag("FeedFragment");
        if (feedFragment != null && feedFragment instanceof FeedFragment) {
            ((FeedFragment) feedFragment).refresh();
        }
    }
}
