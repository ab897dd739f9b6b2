/*
 * Forwards every click to the static SingSongActivity.handleClick, passing the activity this
 * listener was built with.
 */
package com.obtalin.activity;

import android.view.View;

public final class SingSongClickListener implements View.OnClickListener {

    public final SingSongActivity activity;

    public SingSongClickListener(SingSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SingSongActivity.handleClick(activity);
    }
}
