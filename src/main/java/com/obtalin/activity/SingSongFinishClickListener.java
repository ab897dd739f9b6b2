/*
 * Closes the current alert, then ends recording with code 4. It is the OK action of the
 * change-to-video-mode dialog.
 */
package com.obtalin.activity;

import android.view.View;

public final class SingSongFinishClickListener implements View.OnClickListener {
    public final SingSongActivity activity;

    public SingSongFinishClickListener(SingSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.dismissAlert();
        this.activity.finishRecording(4);
    }
}
