/*
 * View click handler that only dismisses the AlertDialog it was built with; it holds no other
 * state.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.dialog.AlertDialog;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
