/*
 * Holds the share dialog passed in and dismisses it, allowing state loss, on any click of the
 * bound view.
 */
package listener;

import android.view.View;

import com.obtalin.ktv.dialog.KtvShareCompatDialog;

/**
 * Closes the share dialog.
 */
public final class DialogCancelListener implements View.OnClickListener {
    public final KtvShareCompatDialog dialog;

    public DialogCancelListener(KtvShareCompatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
