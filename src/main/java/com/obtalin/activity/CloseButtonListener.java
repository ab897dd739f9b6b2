/*
 * Holds the activity it closes; each click calls finish on it directly.
 */
package com.obtalin.activity;

import android.view.View;

/**
 * The close button leaves the web page at once, whatever its history.
 */
public final class CloseButtonListener implements View.OnClickListener {
    public final WebViewActivity activity;

    public CloseButtonListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
