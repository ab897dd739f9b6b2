/*
 * Click listener whose onClick does nothing, so clicks on a view it is set on have no effect.
 */
package com.obtalin.activity;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public NoOpClickListener() {

    }

    @Override
    public final void onClick(View view) {
    }
}
