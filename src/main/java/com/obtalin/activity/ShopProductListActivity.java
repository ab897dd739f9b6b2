/*
 * Tabbed shop product list. getDataCommand gives the AutoTabsActivity base the
 * shop.getProductListTabs command, and createFragment builds one ShopProductListFragment per tab
 * that lists products with shop.getProductList, an empty-list tip and three enabled flags.
 */
package com.obtalin.activity;

import android.os.Bundle;

import com.obtalin.R;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.fragments.ShopProductListFragment;
import com.obtalin.fragments.SimpleCmdListFragment;
import com.obtalin.util.ResUtils;

/**
 * 当前商品种类的列表界面
 */
public class ShopProductListActivity extends AutoTabsActivity {

    @Override
    public final void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        setTitle(R.string.shop_title);
    }

    @Override
    public final String getDataCommand() {
        return "shop.getProductListTabs";
    }

    @Override
    public final BaseFragment createFragment(Tab tab) {
        int type = tab.type;
        Bundle args = SimpleCmdListFragment.newArguments("shop.getProductList", true, true, true, ResUtils.getString(R.string.shop_tip_no_product));
        // The tab's type travels as PRODUCT_TYPE, so each fragment is tied to one product type.
        args.putInt("PRODUCT_TYPE", type);
        ShopProductListFragment fragment = new ShopProductListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
