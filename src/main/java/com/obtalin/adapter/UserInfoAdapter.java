/*
 * Pages through a list of views held in pages. instantiateItem adds the view for a position to the
 * container and returns that view as the page key, which is why isViewFromObject compares by
 * identity.
 */
package com.obtalin.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class UserInfoAdapter extends PagerAdapter {

    public ArrayList pages;

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The view to remove is looked up by position in pages rather than taken from the object
        // argument.
        container.removeView((View)pages.get(position));
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View v = (View)pages.get(position);
        container.addView(v);
        return v;
    }

    public UserInfoAdapter() {
        throw null;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public UserInfoAdapter(int i) {}
}
