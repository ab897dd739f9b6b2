/*
 * Click listener tied to the recommended-focus screen. Its handler takes no action on the clicked
 * view.
 */
package com.obtalin.activity;

import android.view.View;

public final class RecomFocusClickListener implements View.OnClickListener {
    public final RecomFocusActivity activity;

    public RecomFocusClickListener(RecomFocusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
    }
}
