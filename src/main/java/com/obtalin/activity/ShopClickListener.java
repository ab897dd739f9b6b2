/*
 * Click handler for the accessory screen's shop button; it opens the shop product list through
 * IntentHelper.
 */
package com.obtalin.activity;

import android.view.View;

import com.obtalin.util.IntentHelper;

public final class ShopClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        IntentHelper.startShopProductListActivity();
    }
}
