/*
 * Hosts FamilyKRoomListFragment in a FrameLayout built in code, whose id 4 is also the container
 * id the transaction targets.
 */
package com.obtalin.family.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.obtalin.activity.BaseActivity;

/**
 * K房列表
 */

public class FamilyKRoomListActivity extends BaseActivity {
    @Override
    public final void initContent(Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(this);
        layout.setId(4);
        setContentView(layout);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(4, new FamilyKRoomListFragment())
                    .commit();
        }
    }
}
