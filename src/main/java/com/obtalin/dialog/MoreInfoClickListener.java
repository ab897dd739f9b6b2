/*
 * Forwards a click on a view to the owning MoreInfoDialog's OnMoreClickListener, passing the view
 * and the dialog, and does nothing when that listener is null.
 */
package com.obtalin.dialog;

import android.view.View;

public final class MoreInfoClickListener implements View.OnClickListener {

    public final MoreInfoDialog dialog;

    public MoreInfoClickListener(MoreInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final int type = ((Integer) v.getTag()).intValue();
        MoreInfoDialog.OnMoreClickListener listener = dialog.listener;
        if (null != listener) {
            listener.onMoreClick(v, dialog);
        }
    }
}
