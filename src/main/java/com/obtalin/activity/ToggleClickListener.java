/*
 * On each click of the auto-exchange check box, hides the box behind the progress bar, then
 * schedules RevealCheckBoxRunnable to swap them back.
 */
package com.obtalin.activity;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {

    public final WalletSettingActivity activity;

    public ToggleClickListener(WalletSettingActivity wallet1Setting) {
        activity = wallet1Setting;
    }

    @Override
    public final void onClick(View v) {
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.autoExchangeCheckBox.setVisibility(View.GONE);
        final ToggleClickListener listener = this;

        // Posting through the clicked view makes the restore run on the main thread after 400 ms.
        v.postDelayed(new RevealCheckBoxRunnable(listener), 400);
    }
}
