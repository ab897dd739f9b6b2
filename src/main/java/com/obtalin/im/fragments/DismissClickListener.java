/*
 * Closes and clears the adapter's open dialog, if any, so a later click or check finds none to
 * close.
 */
package com.obtalin.im.fragments;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final IMFriendsFragment.FriendsAdapter holder;

    public DismissClickListener(IMFriendsFragment.FriendsAdapter adapter) {
        holder = adapter;
    }

    @Override
    public void onClick(View v) {
        IMFriendsFragment.FriendsAdapter adapter = holder;
        if (holder.dialog != null) {
            adapter.dialog.dismiss();
            adapter.dialog = null;
        }
    }
}
