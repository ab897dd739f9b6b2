/*
 * Switches the selected product tab in the shop by recording the clicked index on the activity,
 * checking only the matching tab and showing that product's description, price and currency icon.
 */
package com.obtalin.activity;

import android.view.View;
import android.widget.CheckedTextView;

import com.obtalin.R;
import com.obtalin.model.ShopProductConfig;

import java.util.ArrayList;
import java.util.List;

public final class ShopProductTabClickListener implements View.OnClickListener {
    public final ShopProductActivity activity;
    public final List products;

    public ShopProductTabClickListener(ShopProductActivity activity, ArrayList products) {
        this.activity = activity;
        this.products = products;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the tab's index as an Integer, and a tab with no tag counts as index 0.
        Object tag = v.getTag();
        int index = 0;
        if (tag != null) {
            index = ((Integer) tag).intValue();
        }
        activity.selectedIndex = index;

        activity.typesLayout.getChildCount();
        int childCount = activity.typesLayout.getChildCount();
        // Tabs and products are matched by position, so products needs an entry at every
        // selectable index; clicking tab 2 checks only child 2 and shows products.get(2).
        for (int i = 0; i < childCount; i++) {
            ((CheckedTextView) activity.typesLayout.getChildAt(i)).setChecked(i == activity.selectedIndex);
            if (i == activity.selectedIndex) {
                ShopProductConfig product = (ShopProductConfig) products.get(i);
                activity.descView.setText(product.desc);
                // A priceType of 0 shows the diamond icon on the left and any other value shows
                // the gold icon.
                activity.priceView.setCompoundDrawablesWithIntrinsicBounds(product.priceType == 0 ? R.drawable.icon_small_diamond : R.drawable.icon_small_gold, 0, 0, 0);
                activity.priceView.setText(String.valueOf(product.price));
            }
        }
    }
}
