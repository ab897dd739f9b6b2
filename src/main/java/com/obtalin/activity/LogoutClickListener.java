/*
 * Confirm handler for MyAccount's logout dialog: it resets the app-wide login session first, then
 * dismisses the dialog passed in at construction.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.AppApplication;
import com.obtalin.dialog.AlertDialog;

/**
 * MyAccount 退出确认对话框，点击"确定"
 */
public final class LogoutClickListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public LogoutClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        AppApplication.resetLoginSession();
        dialog.dismiss();
    }
}
