/*
 * On click, opens the family creation screen from the person fragment, building its intent with
 * the fixed arguments 0 and -1.
 */
package com.obtalin.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obtalin.family.activity.FamilyCreateActivity;
import com.obtalin.fragments.PersonNewFragment;
import com.obtalin.manager.ActivityManager;

public final class FamilyCreateClickListener implements View.OnClickListener {
    public final PersonNewFragment fragment;

    public FamilyCreateClickListener(PersonNewFragment personNewFragment) {
        fragment = personNewFragment;
    }

    @Override
    public final void onClick(View view) {
        FragmentActivity activity = fragment.getActivity();
        // A fragment that is not attached has no activity to build the intent from, so the click
        // is ignored.
        if (activity != null) {
            ActivityManager.startCurrentActivity(FamilyCreateActivity.createIntent(activity, 0, -1));
        }
    }
}
