package com.obtalin.component;

import androidx.viewpager.widget.ViewPager;

/**
 * A page change listener that shows which page of a ViewPager is visible.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
