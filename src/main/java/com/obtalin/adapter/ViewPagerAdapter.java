/*
 * Pages through a list of views, using each view itself as its page key. Unlike a plain
 * PagerAdapter, it casts its container to ViewPager for adding and removing pages.
 */
package com.obtalin.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    public ArrayList pages;

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View) pages.get(position));
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        ArrayList list = pages;
        // Any exception from addView, such as for a view that already has a parent, is swallowed,
        // and the view is still returned as the page.
        try {
            ((ViewPager)container).addView((View) list.get(position));
        } catch (Exception ignored) {
        }
        return list.get(position);
    }

    public ViewPagerAdapter() {
        throw null;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public ViewPagerAdapter(int i) {}
}
