/*
 * Click listener that opens MyWalletActivity through ActivityManager, whatever view was clicked.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.manager.ActivityManager;

public final class GoToWalletListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        ActivityManager.startActivityOfClass(MyWalletActivity.class);
    }
}
