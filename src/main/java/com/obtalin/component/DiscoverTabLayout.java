/*
 * A compound view that pairs a TabLayout with a search TextView. It registers itself as a
 * selection listener on the TabLayout and forwards every tab callback to an optional outside
 * listener held in a field, so that listener can be swapped without touching the TabLayout. A tap
 * on the search view goes to an OnHandleListener when one is set; otherwise it may start
 * KtvRoomSearchActivity after a login check.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.obtalin.R;
import com.obtalin.controller.LoginController;
import com.obtalin.ktv.KtvRoomSearchActivity;
import com.obtalin.manager.ActivityManager;

/**
 * 发现页面的 tab layout
 */
public class DiscoverTabLayout extends LinearLayout implements View.OnClickListener, TabLayout.OnTabSelectedListener {
    public TabLayout tabLayout;
    public TextView searchView;
    /**
     * Set through setOnTabSelectedListener and never registered on the TabLayout itself; while it
     * is null, tab events are dropped.
     */
    public TabLayout.OnTabSelectedListener tabSelectedListener;
    public OnHandleListener handleListener;

    public DiscoverTabLayout(Context context) {
        super(context);
        initViews();
    }

    public DiscoverTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        View.inflate(getContext(), R.layout.item_discover_tab_layout, this);
        tabLayout = (TabLayout)findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(this);

        searchView = (TextView) findViewById(R.id.search);
        searchView.setOnClickListener(this);
    }

    /**
     * Delegates to the inner TabLayout, so initViews must have run first; both constructors call
     * it.
     */
    public int getSelectedTabPosition() {
        return tabLayout.getSelectedTabPosition();
    }

    public void setOnTabSelectedListener(TabLayout.OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public void setSearchHint(String hint) {
        // Writes the string as the view's text, not as its hint.
        searchView.setText(hint);
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.search) {
            if (handleListener != null) {
                // A set handler fully replaces the default action, including the login check.
                handleListener.onHandle();
            } else if(!LoginController.getInstance().showLoginDialogIfNeeded()) {
                ActivityManager.startActivityOfClass(KtvRoomSearchActivity.class);
            }
        }
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabReselected(tab);
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(tab);
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabUnselected(tab);
        }
    }

    public interface OnHandleListener {
        void onHandle();
    }

    public void setOnHandleListener(OnHandleListener handleListener) {
        this.handleListener = handleListener;
    }
}
