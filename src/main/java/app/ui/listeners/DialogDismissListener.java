/*
 * Dismiss listener that calls the fragment's updateImUnreadCount each time its dialog closes; it
 * keeps no state beyond the fragment reference.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.obtalin.ktv.fragments.KtvLiveFragment;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final KtvLiveFragment fragment;

    public DialogDismissListener(KtvLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        fragment.updateImUnreadCount();
    }
}
