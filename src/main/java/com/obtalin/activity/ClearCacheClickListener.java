/*
 * Handles the clear-cache click on the settings screen by closing any open alert, showing a
 * loading dialog and then starting cache cleanup on a new thread.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.R;
import com.obtalin.util.Alert;

public final class ClearCacheClickListener implements View.OnClickListener {
    public final SettingActivity activity;

    public ClearCacheClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SettingActivity activity2 = this.activity;
        // The current alert is dismissed and dropped first, so that only the loading dialog stays
        // on screen.
        if (activity2.alertDialog != null) {
            activity2.alertDialog.dismiss();
            activity2.alertDialog = null;
        }
        // The dialog is stored on the activity rather than kept locally, so any code that holds
        // the activity can reach it and close it.
        activity2.loadingDialog = Alert.showLoadingIconDialog(activity2, activity2.getString(R.string.clearing), new DismissLoadingClickListener(activity2));
        new Thread(new CacheCleanRunnable(activity2)).start();
    }
}
