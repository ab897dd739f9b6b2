/*
 * Toggles the monitor panel and sets recorder monitoring to match: showing the panel turns
 * monitoring on, and dismissing it turns monitoring off.
 */
package com.obtalin.activity;

import android.view.View;

public final class SingSongRecordToggleListener implements View.OnClickListener {
    public final SingSongActivity activity;

    public SingSongRecordToggleListener(SingSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SingSongActivity activity = this.activity;
        int vis = activity.monitorPanel.getView().getVisibility();
        // Only GONE counts as hidden, so an INVISIBLE panel is dismissed and monitoring is turned
        // off.
        boolean monitoring = vis == View.GONE;
        if (monitoring) {
            activity.monitorPanel.showPanel();
        } else {
            activity.monitorPanel.dismiss();
        }
        // Without a recorder, only the panel changes.
        if (null != activity.recorder) {
            activity.recorder.setMonitoring(monitoring);
        }
    }
}
