/*
 * Pressing back on the main screen moves the whole task to the background instead of finishing the
 * activity. The callback is enabled from creation.
 */
package com.obtalin.activity;

import androidx.activity.OnBackPressedCallback;

public final class MainBackPressCallback extends OnBackPressedCallback {

    public final MainActivity activity;

    public MainBackPressCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        this.activity.moveTaskToBack(true);
    }
}
