/*
 * Shows one ImageView per ViewPager page and marks the current page with the chosen icon and every
 * other page with the normal icon. setViewPager binds the pager, registers this view as its page
 * listener and grows or trims the children to the adapter's count. Page selections made in the
 * pager then come back through onPageSelected. The icon setters take effect only on the next
 * setViewPager or setCurrentItem call.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class IconPagerIndicator extends LinearLayout implements PageIndicator {
    public ViewPager viewPager;
    public int chosenIcon;
    public int normalIcon;

    public IconPagerIndicator(Context context) {
        this(context, null);
    }

    public IconPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Valid only after setViewPager, since it reads the bound pager's adapter.
     */
    public int getCount() {
        return viewPager.getAdapter().getCount();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager view) {
        setViewPager(view, 0);
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.viewPager = view;
        view.setOnPageChangeListener(this);
        // Children are matched to the page count: extra views are removed from the front, and
        // missing ones are appended as padded ImageViews.
        int childCount = getChildCount();
        int count = getCount();
        if (count != childCount) {
            if (childCount > count) {
                removeViews(0, childCount - count);
            } else {
                int n = count - childCount;
                for (int i = 0; i < n; ++i) {
                    ImageView iv = new ImageView(getContext());
                    iv.setImageResource(normalIcon);
                    float dipValue = 2.5f;
                    // 2.5 dp is turned into pixels and rounded; for example, density 3 gives 7.5 +
                    // 0.5 = 8 px on each side.
                    int value = (int) (getResources().getDisplayMetrics().density * dipValue + 0.5f); // 乘以密度，四舍五入，获取正整数
                    iv.setPadding(value, 0, value, 0);
                    addView(iv);
                }
            }
        }
        childCount = getChildCount();
        // Every child is cast to ImageView, so this layout must hold only ImageViews.
        for (int i = 0; i < childCount; ++i) {
            ImageView iv = (ImageView) getChildAt(i);
            iv.setImageResource(normalIcon);
        }
        invalidate();
        // This also moves the pager, so binding with initialPosition changes the visible page.
        setCurrentItem(initialPosition);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {

    }

    public void setNormalIcon(int res) {
        this.normalIcon = res;
    }

    public void setChosenIcon(int res) {
        this.chosenIcon = res;
    }

    /**
     * All children are reset first so that only one keeps the chosen icon; an item at or past the
     * child count only moves the pager.
     */
    public void setCurrentItem(int item) {
        ViewPager viewPager = this.viewPager;
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            ImageView iv = (ImageView) getChildAt(i);
            iv.setImageResource(normalIcon);
        }
        if (item < getChildCount()) {
            ImageView iv = (ImageView) getChildAt(item);
            iv.setImageResource(chosenIcon);
        }
        invalidate();
    }

    @Override
    public final void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public final void onPageSelected(int position) {
        // Keeps the highlight in step when the user swipes the pager.
        setCurrentItem(position);
    }

    @Override
    public final void onPageScrollStateChanged(int i) {

    }
}
