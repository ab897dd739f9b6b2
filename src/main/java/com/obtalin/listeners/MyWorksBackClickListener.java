/*
 * Leaves the works screen by opening the main tab and finishing the hosting activity.
 * getActivity() must not be null at click time.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.fragments.MyWorksFragment;
import com.obtalin.util.IntentHelper;

public final class MyWorksBackClickListener implements View.OnClickListener {
    public final MyWorksFragment fragment;

    public MyWorksBackClickListener(MyWorksFragment myWorksFragment) {
        fragment = myWorksFragment;
    }

    @Override
    public final void onClick(View view) {
        IntentHelper.openMainTab();
        fragment.getActivity().finish();
    }
}
