package com.obtalin.activity;

import android.view.View;

import com.obtalin.dialog.AlertDialog;

public final class ExitConfirmListener implements View.OnClickListener {

    public final BaseActivity activity;
    public final AlertDialog dialog;

    public ExitConfirmListener(BaseActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.activity.initApp();
        // The dialog is dismissed before finish, so its window is not left attached to an activity
        // that is finishing.
        dialog.dismiss();
        this.activity.finish();
    }
}
