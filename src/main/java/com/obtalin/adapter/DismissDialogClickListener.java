/*
 * Closes the given AlertDialog on click with dismissAllowingStateLoss, which does not throw when
 * the host's state is already saved.
 */
package com.obtalin.adapter;

import android.view.View;

import com.obtalin.dialog.AlertDialog;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
