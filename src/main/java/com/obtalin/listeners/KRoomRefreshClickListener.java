/*
 * On click, runs the room fragment's last-item-visible handler for its list, the same handling it
 * uses when the end of the list comes into view.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.fragments.KRoomFragment;

public final class KRoomRefreshClickListener implements View.OnClickListener {
    public final KRoomFragment fragment;

    public KRoomRefreshClickListener(KRoomFragment kRoomFragment) {
        fragment = kRoomFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.onLastItemVisible(fragment.recyclerView);
    }
}
