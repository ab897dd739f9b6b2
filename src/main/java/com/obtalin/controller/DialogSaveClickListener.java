/*
 * Handles the save button of a confirmation dialog: it closes the dialog, then applies the
 * controller's pending avatar file through UserInfoEditController.applyAvatarFile.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.dialog.AlertDialog;

public final class DialogSaveClickListener implements View.OnClickListener {
    public final UserInfoEditController controller;
    public final AlertDialog dialog;

    public DialogSaveClickListener(UserInfoEditController controller, AlertDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.dialog.dismissAllowingStateLoss();
        UserInfoEditController controller = this.controller;
        UserInfoEditController.applyAvatarFile(controller, controller.avatarPath);
    }
}
