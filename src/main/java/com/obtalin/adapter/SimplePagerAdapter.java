/*
 * Pager adapter over a fixed set of page views given to the constructor. Each page is added to the
 * container when it is instantiated and removed when it is destroyed.
 */
package com.obtalin.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class SimplePagerAdapter extends PagerAdapter {
    public ArrayList views;

    public SimplePagerAdapter(View... pages) {
        views = new ArrayList(Arrays.asList(pages));
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) views.get(position));
    }

    @Override
    public final int getCount() {
        return views.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Any exception from addView, such as one for a view that still has a parent, is ignored,
        // so the page is returned either way.
        try {
            container.addView((View) views.get(position));
        } catch (Exception e) {
        }

        return views.get(position);
    }

    @Override
    public final boolean isViewFromObject(View arg0, Object arg1) {
        // An identity check is enough because instantiateItem returns the page view itself as its
        // key.
        return arg0 == arg1;
    }
}
