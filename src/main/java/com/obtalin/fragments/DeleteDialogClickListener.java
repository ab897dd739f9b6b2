/*
 * Click handler that dismisses the AlertDialog given at construction, allowing state loss so the
 * dismiss still goes through after the host's state is saved.
 */
package com.obtalin.fragments;

import android.view.View;

import com.obtalin.dialog.AlertDialog;

public final class DeleteDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DeleteDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
