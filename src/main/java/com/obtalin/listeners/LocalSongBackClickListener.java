/*
 * Leaves the local song screen by opening the main tab and finishing the hosting activity.
 * getActivity() must not be null at click time.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.fragments.LocalSongFragment;
import com.obtalin.util.IntentHelper;

public final class LocalSongBackClickListener implements View.OnClickListener {
    public final LocalSongFragment fragment;

    public LocalSongBackClickListener(LocalSongFragment localSongFragment) {
        fragment = localSongFragment;
    }

    @Override
    public final void onClick(View view) {
        IntentHelper.openMainTab();
        fragment.getActivity().finish();
    }
}
