/*
 * Closes the singing screen's current alert and does nothing else. The mode-change dialog uses it
 * as its cancel button.
 */
package com.obtalin.activity;

import android.view.View;

public final class SingSongCloseClickListener implements View.OnClickListener {
    public final SingSongActivity activity;

    public SingSongCloseClickListener(SingSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.dismissAlert();
    }
}
