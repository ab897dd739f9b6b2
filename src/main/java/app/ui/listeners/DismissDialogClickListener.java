/*
 * Click handler that resets the fragment's song state, passing true, then dismisses and clears
 * confirmDialog the same way ClearDialogClickListener does.
 */
package app.ui.listeners;

import android.view.View;

import com.obtalin.ktv.fragments.KtvLiveFragment;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final KtvLiveFragment fragment;

    public DismissDialogClickListener(KtvLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        KtvLiveFragment self = fragment;
        // The reset runs first, so it happens even when no dialog is set.
        self.resetSongState(true);
        if (self.confirmDialog != null) {
            self.confirmDialog.dismissAllowingStateLoss();
        }
        self.confirmDialog = null;
    }
}
