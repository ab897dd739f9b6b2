/*
 * Click listener that opens the friend-search screen through ActivityManager, whichever view was
 * clicked.
 */
package com.obtalin.fragments;

import android.view.View;

import com.obtalin.im.SearchFriendsActivity;
import com.obtalin.manager.ActivityManager;

public final class SearchFriendsClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        ActivityManager.startActivityOfClass(SearchFriendsActivity.class);
    }
}
