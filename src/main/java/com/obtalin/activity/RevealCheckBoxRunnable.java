/*
 * Ends the short loading pause begun by ToggleClickListener: when run, it shows the activity's
 * auto-exchange check box again and hides the progress bar.
 */
package com.obtalin.activity;

import android.view.View;

public final class RevealCheckBoxRunnable implements Runnable {

    public final ToggleClickListener toggleListener;

    public RevealCheckBoxRunnable(ToggleClickListener toggleOnClickListener) {
        toggleListener = toggleOnClickListener;
    }

    @Override
    public final void run() {
        toggleListener.activity.autoExchangeCheckBox.setVisibility(View.VISIBLE);
        toggleListener.activity.progressBar.setVisibility(View.GONE);
    }
}
