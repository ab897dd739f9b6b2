/*
 * Keeps a fixed reference to one SingSongActivity. Every click acts on that instance, not on
 * whichever screen is on top.
 */
package com.obtalin.activity;

import android.view.View;

/**
 * Delegates the click to SingSongActivity.startSinging.
 */
public final class SingSongStartClickListener implements View.OnClickListener {
    public final SingSongActivity activity;

    public SingSongStartClickListener(SingSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SingSongActivity.startSinging(activity);
    }
}
