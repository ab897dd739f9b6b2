/*
 * Adds nothing to FeedAdapter; the no-argument constructor passes null to the FeedAdapter
 * constructor.
 */
package com.obtalin.family.adapter;

import androidx.fragment.app.FragmentActivity;

import com.obtalin.adapter.FeedAdapter;

public class FamilyDynamicAdapter extends FeedAdapter {
    public FamilyDynamicAdapter() {
        super(null);
    }

    public FamilyDynamicAdapter(FragmentActivity activity) {
        super(activity);
    }
}
