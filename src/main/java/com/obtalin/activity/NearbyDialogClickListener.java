/*
 * Opens the feed filter picker by building a dialog fragment from the activity's filter names and
 * routing each pick to a FeedItemClickListener.
 */
package com.obtalin.activity;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.obtalin.im.fragments.AttenDialogFragment;

public final class NearbyDialogClickListener implements View.OnClickListener {
    public final FeedActivity activity;

    public NearbyDialogClickListener(FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FeedActivity activity = this.activity;
        AttenDialogFragment fragment = AttenDialogFragment.newInstance(activity.filterNames, null);
        // The listener is set directly on the field before the fragment is added.
        fragment.itemClickListener = new FeedItemClickListener(activity);
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        trans.add(fragment, "nearby_fragment");
        // Committing with state loss allowed keeps the click from throwing if the activity's state
        // has already been saved.
        trans.commitAllowingStateLoss();
    }
}
