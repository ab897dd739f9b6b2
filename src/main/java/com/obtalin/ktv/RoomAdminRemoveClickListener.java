/*
 * Confirm handler for removing a room admin. It puts the edit screen into its loading state and
 * sends "room.delRoomAdminer" through the presenter's data manager. The request carries the room
 * id from the screen's roomInfo and the userId captured at construction.
 */
package com.obtalin.ktv;

import android.view.View;

import com.obtalin.dialog.AlertDialog;
import com.obtalin.ktv.presenters.KtvRoomEditPresenter;
import com.obtalin.manager.SongDataMgr;

/**
 * 房管移除点击事件
 */
public final class RoomAdminRemoveClickListener implements View.OnClickListener {
    public final KtvRoomEditActivity fragment;
    public final int userId;
    public final AlertDialog dialog;

    public RoomAdminRemoveClickListener(KtvRoomEditActivity fragment, int userId, AlertDialog dialog) {
        this.fragment = fragment;
        this.userId = userId;
        this.dialog = dialog;
    }

    /**
     * 处理移除房管点击事件
     */
    @Override
    public void onClick(View listener) {
        KtvRoomEditActivity fragment = this.fragment;
        fragment.setLoading(true);
        KtvRoomEditPresenter presenter = fragment.presenter;
        int roomId = fragment.roomInfo.roomId;
        SongDataMgr dataMgr = presenter.dataManager;
        dataMgr.request(null, "room.delRoomAdminer", "cmd", "room.delRoomAdminer", "roomId", String.valueOf(roomId),
                "user", String.valueOf(userId));
        // The dialog closes right after the request is issued, without waiting for the response.
        dialog.dismissAllowingStateLoss();
    }
}
