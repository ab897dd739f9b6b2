/*
 * Tabbed list of the user's accessories: the base AutoTabsActivity is given the tab command and
 * this class builds one AccessoryListFragment per tab, filtered by the tab's type. A shop button
 * in the action bar opens the product list, and if needsRefresh is set, releasing the screen
 * refreshes the user's info.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.fragments.AccessoryListFragment;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.fragments.SimpleCmdListFragment;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.util.ResUtils;

public class AccessoryListActivity extends AutoTabsActivity {
    @Override
    public String getDataCommand() {
        return "accessory.getAccessoryListTabs";
    }

    @Override
    public int getTopViewLayoutId() {
        return R.layout.custom_actionbar2;
    }

    @Override
    public BaseFragment createFragment(Tab tab) {
        int type = tab.type;
        // Every tab's fragment uses the same list command and empty-list tip; only the
        // ACCESSORY_TYPE argument below tells them apart.
        Bundle arguments = SimpleCmdListFragment.newArguments("accessory.getUserAccessoryList", true, true, true, ResUtils.getString(R.string.tip_no_accessory));
        arguments.putInt("ACCESSORY_TYPE", type);
        AccessoryListFragment accessoryListFragment = new AccessoryListFragment();
        accessoryListFragment.setArguments(arguments);
        return accessoryListFragment;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        setTitle(R.string.title_accessory);
        TextView textView = findViewById(R.id.action_right);
        textView.setText(R.string.shop_title);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new ShopClickListener());
    }

    /**
     * When true, releaseData clears it and asks UserInfoManager for fresh user info, so the
     * refresh happens once per set.
     */
    public boolean needsRefresh = false;

    @Override
    public void releaseData() {
        super.releaseData();
        if (needsRefresh) {
            needsRefresh = false;
            UserInfoManager.getInstance().updateMyInfo(); // Refresh the user information
        }
    }
}
