/*
 * Dismisses only the share dialog's alertDialog, the room report confirmation; the share dialog
 * itself stays open.
 */
package listeners;

import android.view.View;

import com.obtalin.ktv.dialog.KtvShareCompatDialog;

/**
 * Closes the room report confirmation without sending anything.
 */
public final class RoomReportCancelListener implements View.OnClickListener {
    public final KtvShareCompatDialog dialog;

    public RoomReportCancelListener(KtvShareCompatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.alertDialog.dismissAllowingStateLoss();
    }
}
