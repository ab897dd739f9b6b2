/*
 * Stateless click handler that opens the user search screen, used by the market screen's search
 * button.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.manager.ActivityManager;

public final class HappyMarketSearchClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        ActivityManager.startActivityOfClass(HappySearchActivity.class);
    }
}
