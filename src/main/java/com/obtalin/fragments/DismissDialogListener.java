/*
 * Click listener that only dismisses the given dialog, allowing state loss; MyWorksFragment uses
 * it as the cancel action of its delete confirmation.
 */
package com.obtalin.fragments;

import android.view.View;

import com.obtalin.dialog.AlertDialog;

public final class DismissDialogListener implements View.OnClickListener {
    public final AlertDialog deleteDialog;

    public DismissDialogListener(AlertDialog deleteDialog) {
        this.deleteDialog = deleteDialog;
    }

    @Override
    public final void onClick(View v) {
        deleteDialog.dismissAllowingStateLoss();
    }
}
