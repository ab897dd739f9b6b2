/*
 * Opens the friend search screen on click by starting SearchFriendsActivity through the app's
 * ActivityManager.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.im.SearchFriendsActivity;
import com.obtalin.manager.ActivityManager;

public final class SearchFriendsClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        ActivityManager.startActivityOfClass(SearchFriendsActivity.class);
    }
}
