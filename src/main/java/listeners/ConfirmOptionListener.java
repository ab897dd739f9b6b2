/*
 * item is the string resource id of the chosen menu label; onClick matches it and acts on the
 * card's user in the card's room. Presenter, mic and mute options go through KtvProtoController,
 * admin and blacklist changes go through SongDataMgr, and kicks go through UserInfoCardDialog.
 * Both dialogs close whichever branch ran.
 */
package listeners;

import android.view.View;

import com.obtalin.R;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.dialog.UserInfoCardDialog;
import com.obtalin.manager.SongDataMgr;

/**
 * Carries out the room-management option the user confirmed on a room member's card.
 */
public final class ConfirmOptionListener implements View.OnClickListener {
    public final UserInfoCardDialog dialog;
    public final int item;
    public final AlertDialog alertDialog;

    public ConfirmOptionListener(UserInfoCardDialog dialog, int item, AlertDialog alertDialog) {
        this.dialog = dialog;
        this.item = item;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        alertDialog.dismissAllowingStateLoss();
        // Room and user ids are turned into strings here because they travel as values in the key
        // and value pairs that follow the command name in each SongDataMgr.request call.
        String roomId = String.valueOf(dialog.roomInfo.roomId);
        String user = String.valueOf(dialog.userId);
        SongDataMgr dataMgr = SongDataMgr.getInstance();
        if (item == R.string.presenter_opt_set_presenter) {
            KtvProtoController.sendRequest(dialog.userId, "kara::givePresenter", new String[0]);
        } else if (item == R.string.ktv_admin_menu_admin_set) {
            dataMgr.request(null, "room.addRoomAdminer", "cmd", "room.addRoomAdminer", "roomId", roomId, "user", user);
        } else if (item == R.string.ktv_admin_menu_admin_cancel) {
            dataMgr.request(null, "room.delRoomAdminer", "cmd", "room.delRoomAdminer", "roomId", roomId, "user", user);
        } else if (item == R.string.ktv_admin_menu_kick_off_mic) {
            KtvProtoController.sendRequest(dialog.userId, "kara::kickPresenter", new String[0]);
        } else if (item == R.string.ktv_admin_menu_kick_off_room) {
            UserInfoCardDialog.kickUserFromRoom(dialog, dialog.getString(R.string.ktv_admin_menu_kick_off_room));
        } else if (item == R.string.ktv_admin_menu_mute) {
            KtvProtoController.sendRequest(dialog.userId, "kara::muteUser", new String[0]);
        } else if (item == R.string.ktv_admin_menu_black_list_add) {
            dataMgr.request(null, "roomblacklist.addInBlacklist", "cmd", "roomblacklist.addInBlacklist", "roomId", roomId, "user", user);
            // Blacklisting also kicks the user, passing the blacklist label as the text for
            // kickUserFromRoom.
            UserInfoCardDialog.kickUserFromRoom(dialog, dialog.getString(R.string.ktv_admin_menu_black_list_add));
        }
        // An item that matches no branch sends nothing, but the card still closes.
        dialog.dismissAllowingStateLoss();
    }
}
