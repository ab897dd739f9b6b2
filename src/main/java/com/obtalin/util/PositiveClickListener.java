/*
 * Click handler bound to an alert's confirm button.
 */
package com.obtalin.util;

import android.view.View;

import com.obtalin.dialog.AlertDialog;

/**
 * Confirm button of an Alert.Builder dialog: closes it, then runs the builder's confirm action.
 */
public final class PositiveClickListener implements View.OnClickListener {
    public final Alert.Builder builder;
    public final AlertDialog dialog;

    public PositiveClickListener(Alert.Builder builder, AlertDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissing with state loss allowed avoids an exception once the activity has saved its
        // state; the dialog closes whether or not the builder has a listener set.
        dialog.dismissAllowingStateLoss();
        if (builder.cancelClickListener != null) {
            builder.cancelClickListener.onClick(v);
        }
    }
}
