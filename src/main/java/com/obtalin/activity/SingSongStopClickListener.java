/*
 * Passes a click straight to the singing activity's stopSinging. The listener keeps no state
 * beyond that activity.
 */
package com.obtalin.activity;

import android.view.View;

public final class SingSongStopClickListener implements View.OnClickListener {
    public final SingSongActivity activity;

    public SingSongStopClickListener(SingSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.stopSinging();
    }
}
