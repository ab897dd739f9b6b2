package com.obtalin.activity;

import android.view.View;

import com.obtalin.dialog.AlertDialog;
import com.obtalin.model.UserInfo;

public final class DialogDismissListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final UserInfo user;

    public DialogDismissListener(AlertDialog dialog, UserInfo user) {
        this.dialog = dialog;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The UserInfo object is changed in place, so code holding the same object sees the new
        // count.
        user.ticketCount = 1;
    }
}
