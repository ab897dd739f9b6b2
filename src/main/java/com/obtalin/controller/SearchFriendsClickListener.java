/*
 * Opens the friend search screen on any click, without reading the clicked view.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.im.SearchFriendsActivity;
import com.obtalin.manager.ActivityManager;

public final class SearchFriendsClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        ActivityManager.startActivityOfClass(SearchFriendsActivity.class);
    }
}
