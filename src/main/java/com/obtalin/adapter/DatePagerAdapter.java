/*
 * Supplies fragments from the fragments list to a ViewPager, and fragments must be assigned before
 * getCount is called. When highlightFirst is set, the first request for position 0 styles the
 * DailyTitleFragment there. It marks the first child of weekContainer as chosen and the other
 * children as plain. The flag is then cleared, so this styling happens only once.
 */
package com.obtalin.adapter;

import android.graphics.Color;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obtalin.R;
import com.obtalin.fragments.DailyTitleFragment;

import java.util.ArrayList;

public class DatePagerAdapter extends FragmentPagerAdapter {

    public ArrayList fragments;
    public boolean highlightFirst;

    public DatePagerAdapter() {
        super(null);
        throw null;
    }

    public DatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment = (Fragment) fragments.get(position);
        // Position 0 is cast to DailyTitleFragment, so when highlightFirst is set the first entry
        // must be of that type.
        if (position == 0 && highlightFirst) {
            DailyTitleFragment dailyTitleFragment = (DailyTitleFragment) fragment;
            // If weekContainer is still null the styling is skipped, but chosenFirst is still set
            // on the fragment.
            if (dailyTitleFragment.weekContainer != null) {
                int childCount = dailyTitleFragment.weekContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    int colorResId;
                    ViewGroup child = (ViewGroup) dailyTitleFragment.weekContainer.getChildAt(i);
                    if (i == 0) {
                        child.setBackgroundResource(R.drawable.daily_bg_chosen);
                        colorResId = R.color.defined_black;
                        dailyTitleFragment.setTextColorAt(child, 0, colorResId);
                        dailyTitleFragment.setTextColorAt(child, 1, colorResId);
                    }else {
                        child.setBackgroundColor(Color.TRANSPARENT);
                        colorResId = R.color.defined_light_black;
                        dailyTitleFragment.setTextColorAt(child, 0, colorResId);
                        dailyTitleFragment.setTextColorAt(child, 1, colorResId);
                    }
                }
            }
            dailyTitleFragment.chosenFirst = highlightFirst;
            // Clearing the flag lets later requests for position 0 return the fragment unchanged.
            this.highlightFirst = false;
        }
        return fragment;
    }
}
