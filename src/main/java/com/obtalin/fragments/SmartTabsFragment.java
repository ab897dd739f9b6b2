/*
 * Hosts a ViewPager of child fragments whose class names, titles and argument bundles arrive as
 * parallel arrays in the arguments, with a TabLayout showing the titles. onViewCreated creates
 * each fragment by reflection, attaches the fragments through a pager adapter and registers this
 * fragment as the page listener. onPageSelected then calls onShown on the page that becomes
 * current and records it in currentFragment.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obtalin.R;
import com.obtalin.adapter.SimpleFragmentPagerAdapter;

public class SmartTabsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    public BaseFragment[] fragments;
    public TabLayout tabLayout;

    public String[] titles;
    public BaseFragment currentFragment;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_smart_tabs, container, false);
    }

    @Override
    public final void onPageSelected(int position) {
        if (fragments != null) {
            // position indexes fragments directly, matching the order the adapter was given.
            BaseFragment fragment = fragments[position];
            fragment.onShown();

            currentFragment = fragment;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ViewPager viewPager = findViewOrNull(R.id.viewPager);
        tabLayout = findViewOrNull(R.id.tabLayout);

        Bundle args = getArguments();
        if (args != null) {
            CharSequence[] fragClsesName = args.getCharSequenceArray("FRAGMENTS");
            CharSequence[] titleValues = args.getCharSequenceArray("TITLES");
            Parcelable[] argValues = args.getParcelableArray("ARGUMENTS");
            if (fragClsesName != null) {
                fragments = new BaseFragment[fragClsesName.length];
                titles = new String[fragClsesName.length];
                // The three arrays are read with the same index, so TITLES and ARGUMENTS, when
                // present, need at least as many entries as FRAGMENTS.
                for (int i = 0; i < fragClsesName.length; i++) {
                    try {
                        // Each class needs a public no-argument constructor; a class that can't be
                        // created is reported through its stack trace, and its slot stays null.
                        BaseFragment fragment = (BaseFragment) Class.forName(fragClsesName[i].toString()).newInstance();
                        if (argValues != null) {
                            fragment.setArguments((Bundle) argValues[i]);
                        }
                        fragments[i] = fragment;
                        if (titleValues != null) {
                            titles[i] = titleValues[i].toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), fragments) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

        };
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

        // The listener added above reports only later page changes, so the first page is marked as
        // shown here by hand.
        onPageSelected(0);
    }
}
