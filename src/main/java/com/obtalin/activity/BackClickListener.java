/*
 * Click handler that holds the MelodySearch activity; a click finishes it and does nothing else.
 */
package com.obtalin.activity;

import android.view.View;

/**
 * The action bar's back arrow closes the melody search.
 */
public final class BackClickListener implements View.OnClickListener {
    public final MelodySearch activity;

    public BackClickListener(MelodySearch activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
