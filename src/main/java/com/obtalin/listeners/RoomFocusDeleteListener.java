/*
 * Handles a choice in a room's bottom options dialog. Only the option whose id is the
 * room_focus_delete string acts, by asking SongDataMgr to set that room's focus to false.
 */
package com.obtalin.listeners;

import com.obtalin.R;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.manager.SongDataMgr;

public final class RoomFocusDeleteListener implements BottomOptionsDialog.OnOptionsClickListener {
    public final KtvRoomInfo room;

    public RoomFocusDeleteListener(KtvRoomInfo ktvRoomInfo) {
        room = ktvRoomInfo;
    }

    @Override
    public final void onOptionClick(int i, int optionId, String text) {
        if (optionId == R.string.room_focus_delete) {
            SongDataMgr.getInstance().setRoomFocus(room.roomId, false);
        }
    }
}
