/*
 * Unregisters the MoreInfoDialog from the default EventBus when it is dismissed.
 */
package listeners;

import android.content.DialogInterface;

import com.obtalin.dialog.MoreInfoDialog;

import de.greenrobot.event.EventBus;

public final class MoreInfoDismissListener implements DialogInterface.OnDismissListener {
    public final MoreInfoDialog dialog;

    public MoreInfoDismissListener(MoreInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // this. is needed because the parameter of the same name shadows the stored
        // MoreInfoDialog.
        EventBus.getDefault().unregister(this.dialog);
    }
}
