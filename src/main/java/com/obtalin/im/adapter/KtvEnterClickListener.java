/*
 * Click listener that stores a room id when it is created and opens the KTV live screen for that
 * room through IntentHelper.
 */
package com.obtalin.im.adapter;

import android.view.View;

import com.obtalin.util.IntentHelper;

public final class KtvEnterClickListener implements View.OnClickListener {
    public final int roomId;

    public KtvEnterClickListener(int roomId) {
        this.roomId = roomId;
    }

    @Override
    public void onClick(View view) {
        IntentHelper.startKtvLiveActivity(roomId);
    }
}
