/*
 * Click handler bound to an alert's cancel button.
 */
package com.obtalin.util;

import android.view.View;

import com.obtalin.dialog.AlertDialog;

/**
 * Cancel button of an Alert.Builder dialog: closes it, then runs the builder's cancel action.
 */
public final class NegativeClickListener implements View.OnClickListener {
    public final Alert.Builder builder;
    public final AlertDialog dialog;

    public NegativeClickListener(Alert.Builder builder, AlertDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissing with state loss allowed avoids an exception when the click arrives after the
        // activity has saved its state; the dialog closes even when no callback is set.
        dialog.dismissAllowingStateLoss();
        if (builder.callback != null) {
            builder.callback.onClick(v);
        }
    }
}
