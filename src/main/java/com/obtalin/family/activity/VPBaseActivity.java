/*
 * Base screen that builds a custom action bar over a tab strip and a ViewPager, then fills the
 * pager with one fragment per title supplied by the subclass. initContent does all the setup in
 * order: it inflates the bar, optionally wires a right-side action, asks getTitles and
 * createFragment for the pages, attaches a TitledPagerAdapter, links the tabs and registers this
 * activity for page changes. Subclasses override the hooks for titles, fragments, action text,
 * onPageSelected and onClick. The right action and tab visibility depend on whether the instance
 * is a LocalSongNewActivity.
 */
package com.obtalin.family.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.LocalSongNewActivity;

import app.family.listeners.VPBaseClickListener;

public abstract class VPBaseActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public LinearLayout actionBarLayout;

    public TabLayout tabLayout;

    public ViewPager viewPager;

    public TextView actionRightView;

    /**
     * Null until initContent runs, and it stays null when getTitles returns null or an empty
     * array.
     */
    public Fragment[] fragments;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rank_base);
        actionBarLayout = (LinearLayout) findViewById(R.id.ll_base);

        // Inflated against actionBarLayout for its layout params but not attached yet. It is then
        // added as the layout's first child.
        View customActionbar = getLayoutInflater().inflate(R.layout.custom_actionbar2, actionBarLayout, false);
        TextView          actionTitleView      = (TextView) customActionbar.findViewById(R.id.action_title);
        String title = getActionTitle();
        if(!TextUtils.isEmpty(title)) {
            actionTitleView.setText(title);
        }

        // actionRightView stays null unless hasActionRight returns true, so any code that uses it
        // must check for null.
        if(hasActionRight()) {
            actionRightView = (TextView) customActionbar.findViewById(R.id.action_right);
            actionRightView.setVisibility(View.VISIBLE);
            actionRightView.setOnClickListener(new VPBaseClickListener(this));
            if(!TextUtils.isEmpty(getActionRightText())) {
                actionRightView.setText(getActionRightText());
            }
        }

        actionBarLayout.addView(customActionbar, 0);

        tabLayout     = (TabLayout) findViewById(R.id.tabs);
        viewPager     = (ViewPager) findViewById(R.id.vp_container);

        final String[] titles = getTitles();
        final int count = titles == null ? 0 : titles.length;
        if (count > 0) {
            // An offscreen limit equal to the page count keeps every page's fragment view alive
            // while switching tabs.
            viewPager.setOffscreenPageLimit(count);
            fragments = new Fragment[count];
            for (int i = 0; i < count; i++) {
                fragments[i] = createFragment(i);
            }
            viewPager.setAdapter(new TitledPagerAdapter(getSupportFragmentManager(), fragments, titles));
            tabLayout.setupWithViewPager(viewPager);
            viewPager.addOnPageChangeListener(this);

            // Adding the listener does not report the page already showing, so page 0 is delivered
            // by hand for subclasses that override onPageSelected.
            onPageSelected(0);
        }

        tabLayout.setVisibility(showTabs() ? View.VISIBLE : View.GONE);


    }

    @Override
    public void releaseData() {

    }

    /**
     * By default only LocalSongNewActivity instances get the right action and have their tabs
     * hidden; subclasses can override either hook.
     */
    public boolean hasActionRight() {
        return this instanceof LocalSongNewActivity;
    }

    public String getActionTitle() {
        return null;
    }

    public String getActionRightText() {
        return null;
    }

    public abstract String[] getTitles();

    public boolean showTabs() {
        return !(this instanceof LocalSongNewActivity) ;
    }

    public abstract Fragment createFragment(int i);

    public void bindHeader(View headView) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {


    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

    }

}
