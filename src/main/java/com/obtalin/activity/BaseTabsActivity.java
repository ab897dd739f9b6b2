/*
 * Base for screens that have a top bar inflated from a ViewStub and, unless the activity is a
 * HappyAgentActivity, a ViewPager of fragments linked to a TabLayout. initContent sets the layout,
 * inflates the top view, builds the tabs and then enables the back callback. A back press, whether
 * from the bar's button or the callback, is offered to each fragment before the activity reacts.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obtalin.R;
import com.obtalin.fragments.BaseFragment;

public abstract class BaseTabsActivity extends BaseActivity {
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public BaseFragment[] fragments;
    public String[] titles;

    /**
     * createFragments and createTitles are called once here. Because the offscreen page limit
     * equals the fragment count, every page stays alive once it has been created.
     */
    public final void initTabs() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        fragments = createFragments();
        titles = createTitles();
        TabPageTitleAdapter adapter = new TabPageTitleAdapter(this, getSupportFragmentManager(), fragments, 0);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.length);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabSelectionListener(this));
    }

    public abstract BaseFragment[] createFragments();
    public abstract String[] createTitles();

    public void initTopView(ViewStub topStub) {
        int topViewLayout = getTopViewLayoutId();
        topStub.setLayoutResource(topViewLayout);
        View topView = topStub.inflate();
        // The activity finishes only when no fragment intercepts the back press.
        topView.findViewById(R.id.action_back).setOnClickListener((v) -> {
            if (!handleBackPressed()) {
                this.finish();
            }
        });
    }

    @Override
    public boolean handleBackPressed() {
        // fragments stays null when tabs were never built, as for HappyAgentActivity, and back is
        // then not intercepted.
        if (fragments == null) {
            return false;
        }
        // The loop stops at the first fragment that returns true, so fragments after it are not
        // asked.
        for (BaseFragment f: fragments) {
            if (f.shouldInterceptBack()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        setContentView(layoutId);
        ViewStub topView = (ViewStub) findViewById(R.id.top_view);
        initTopView(topView);
        if (shouldInitTabs()) {
            initTabs();
        }
        enableBackCallback();
    }

    public boolean shouldInitTabs() {
        return !(this instanceof HappyAgentActivity);
    }

    public int getTopViewLayoutId() {
        return R.layout.custom_actionbar;
    }

    public int getLayoutId() {
        return R.layout.activity_base_tabs;
    }

}
