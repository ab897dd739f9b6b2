/*
 * Confirm button of the blacklist prompt: sends a blacklist.putUserIn command for the viewed
 * user's uid through the controller's SongDataMgr, then closes the dialog.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.dialog.AlertDialog;
import com.obtalin.manager.SongDataMgr;

public final class BlacklistConfirmListener implements View.OnClickListener {
    public final UserInfoController controller;
    public final AlertDialog dialog;

    public BlacklistConfirmListener(UserInfoController controller, AlertDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        UserInfoController controller = this.controller;
        SongDataMgr mgr = controller.songDataMgr;
        // Flat key/value pairs: cmd names the command and objUser carries the target uid as a
        // string.
        String[] params = {"cmd", "blacklist.putUserIn", "objUser",
                String.valueOf(controller.userInfo.uid)};
        mgr.sendCommand(null, "blacklist.putUserIn", params);
        dialog.dismiss();
    }
}
