/*
 * On click it turns the recorder's monitoring on when the options fragment's view is hidden and
 * off when that view is visible, then dismisses the fragment.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.audio.AudioRecorder4;

public final class SingSongRecorderToggleListener implements View.OnClickListener {

    public final SingSongActivity activity;

    public SingSongRecorderToggleListener(SingSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Visibility is read before dismiss, so the value reflects what the user saw when
        // clicking.
        boolean monitor = this.activity.optionsFragment.getView().getVisibility() == View.GONE;
        this.activity.optionsFragment.dismiss();
        AudioRecorder4 recorder = this.activity.audioRecorder;
        if (recorder != null) {
            recorder.setMonitoring(monitor);
        }
    }
}
