/*
 * Click handler tied to one AlertDialog2: it dismisses that dialog and then finishes the
 * fragment's host activity.
 */
package app.ui.listeners;

import android.view.View;

import com.obtalin.im.widget.AlertDialog2;
import com.obtalin.ktv.fragments.KtvLiveFragment;

public final class ExitDialogClickListener implements View.OnClickListener {
    public final KtvLiveFragment fragment;
    public final AlertDialog2 dialog;

    public ExitDialogClickListener(KtvLiveFragment fragment, AlertDialog2 dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismissAllowingStateLoss();
        // The fragment must still be attached when the click arrives, because getActivity returns
        // null after detach.
        fragment.getActivity().finish();
    }
}
