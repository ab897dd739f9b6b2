/*
 * Opens the KTV live screen for the room id fixed at construction whenever the attached view is
 * clicked.
 */
package com.obtalin.im.fragments;

import android.view.View;

import com.obtalin.util.IntentHelper;

public final class EnterKtvClickListener implements View.OnClickListener {
    public final int roomId;

    public EnterKtvClickListener(int roomId) {
        this.roomId = roomId;
    }

    @Override
    public void onClick(View v) {
        IntentHelper.startKtvLiveActivity(roomId);
    }
}
