/*
 * Click listener that dismisses the AlertDialog given at construction by calling
 * dismissAllowingStateLoss; MyWorksActivity uses it as its delete dialog's cancel action.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.dialog.AlertDialog;

public final class DismissDialogClickListener implements View.OnClickListener {
    private final AlertDialog dialog;

    public DismissDialogClickListener(AlertDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
