/*
 * Pages through the drawables array as full-size guide images, reusing one inflated page view per
 * position from viewCache. It acts as its own page-change and click listener. Scroll callbacks
 * show the open button only on the last page. Tapping that button clears the splash flag, persists
 * it to MMKV, starts UserHandlerActivity and finishes the hosting activity. viewCache must be
 * assigned before the first page is instantiated.
 */
package com.obtalin.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.activity.UserHandlerActivity;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.ActivityUtils;
import com.tencent.mmkv.MMKV;

public class GuidePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public Drawable[] drawables;
    /**
     * Page views keyed by position. They stay here after destroyItem removes them from the
     * container, so revisiting a page reuses the same view.
     */
    public SparseArray<View> viewCache;

    @Override
    public int getCount() {
        return this.drawables == null ? 0 : this.drawables.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewCache.get(position);
        if (view == null) {
            // Inflated with a null parent, because the view is attached by addView below.
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_guide, null);
            viewCache.put(position, view);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.img_container);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageDrawable(drawables[position]);
        view.findViewById(R.id.img_open).setOnClickListener(this);
        // destroyItem removes the cached view before the view is added again, since a view can
        // have only one parent.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the last page shows the open button; with 3 drawables, position 2 shows it and
        // positions 0 and 1 hide it. The view is read straight from viewCache, so that page must
        // already have been instantiated.
        if (position == this.drawables.length - 1) {
            viewCache.get(position).findViewById(R.id.img_open).setVisibility(View.VISIBLE);
        } else {
            viewCache.get(position).findViewById(R.id.img_open).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        Configure app = Configure.getInstance();
        app.splashEnabled = false;
        MMKV kv = app.mmkv;
        // Persists the now-false splashEnabled value under this key.
        kv.putBoolean("NCONFIG_INSTALL_FLAG", app.splashEnabled);
        kv.apply();
        ActivityManager.startActivityOfClass(UserHandlerActivity.class);
        // The hosting activity is found from the clicked view and finished. If none is found, the
        // new activity has still been started.
        Activity activity = ActivityUtils.getActivity(v);
        if (activity != null) {
            activity.finish();
        }
    }

}
