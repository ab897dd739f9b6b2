/*
 * Offers a switch to video mode while recording in normal mode. OK ends recording through the
 * finish listener, and cancel only closes the alert.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.R;
import com.obtalin.util.Alert;

public final class SingSongModeChangeClickListener implements View.OnClickListener {
    public final SingSongActivity activity;

    public SingSongModeChangeClickListener(SingSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SingSongActivity activity = this.activity;
        // Other record types ignore the click.
        if (activity.recordType == SingSongActivity.RecordType.NORMAL) {
            activity.alertDialog = Alert.showAlertWithCancel(R.string.title_tip, R.string.sure_change_to_mv_mode,
                R.string.ok, new SingSongFinishClickListener(activity), new SingSongCloseClickListener(activity));
        }
    }
}
