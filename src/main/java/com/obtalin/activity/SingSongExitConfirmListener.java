/*
 * Asks for confirmation when the user wants to stop while recording. The done button closes the
 * dialog and ends recording with code 3; the cancel button only closes it.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.R;
import com.obtalin.util.Alert;

public final class SingSongExitConfirmListener implements View.OnClickListener {
    public final SingSongActivity activity;

    public SingSongExitConfirmListener(SingSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SingSongActivity activity = this.activity;
        // When not recording, the click does nothing.
        if (activity.isRecording()) {
            // The dialog is kept on the activity so that dismissAlert can close it from either
            // button.
            activity.alertDialog = Alert.showUpdateDialog(
                activity,
                activity.getString(R.string.title_tip),
                activity.getString(R.string.is_over_record),
                activity.getString(R.string.done),
                activity.getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Both buttons go through the outer listener's activity field, so they act
                        // on the same screen that opened the dialog.
                        SingSongExitConfirmListener.this.activity.dismissAlert();
                        SingSongExitConfirmListener.this.activity.finishRecording(3);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        SingSongExitConfirmListener.this.activity.dismissAlert();
                    }
                }
            );
        }
    }
}
