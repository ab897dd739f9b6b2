/*
 * Holds one AlertDialog and dismisses it, allowing state loss, on every click of the bound view.
 */
package listeners;

import android.view.View;

import com.obtalin.dialog.AlertDialog;

/**
 * Closes the given dialog.
 */
public final class AlertDismissListener implements View.OnClickListener {
    public final AlertDialog alertDialog;

    public AlertDismissListener(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        alertDialog.dismissAllowingStateLoss();
    }
}
