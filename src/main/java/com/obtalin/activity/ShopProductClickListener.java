/*
 * Forwards every click to loadProduct on the ShopProductActivity and holds no state of its own.
 */
package com.obtalin.activity;

import android.view.View;

public final class ShopProductClickListener implements View.OnClickListener {
    public final ShopProductActivity activity;

    public ShopProductClickListener(ShopProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loadProduct();
    }
}
