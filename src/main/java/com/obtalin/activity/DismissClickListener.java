/*
 * Cancel handler for MyAccount's logout confirmation dialog; it only dismisses the dialog it
 * holds, leaving the login session untouched.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.dialog.AlertDialog;

/**
 * MyAccount 退出确认对话框，点击"取消"
 */
public final class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
