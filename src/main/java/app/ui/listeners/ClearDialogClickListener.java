/*
 * Click handler that dismisses the fragment's confirmDialog, if one is set, and then clears the
 * field so later checks see no dialog.
 */
package app.ui.listeners;

import android.view.View;

import com.obtalin.ktv.fragments.KtvLiveFragment;

public final class ClearDialogClickListener implements View.OnClickListener {
    public final KtvLiveFragment fragment;

    public ClearDialogClickListener(KtvLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        KtvLiveFragment self = fragment;
        if (self.confirmDialog != null) {
            // dismissAllowingStateLoss still works after the fragment's state has been saved,
            // where a plain dismiss would throw.
            self.confirmDialog.dismissAllowingStateLoss();
        }
        self.confirmDialog = null;
    }
}
