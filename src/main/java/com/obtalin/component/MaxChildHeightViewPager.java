/*
 * A ViewPager whose height is the tallest child height it has ever measured. Each pass measures
 * every child and raises maxChildHeight when a taller one appears. Once that value is positive it
 * is forced as an EXACTLY height spec. The value never shrinks, so the pager keeps its height as
 * pages change.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 设置子View的最大高度
 */
public class MaxChildHeightViewPager extends ViewPager {
    public int maxChildHeight;//最大的子View的高度

    public MaxChildHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxChildHeightViewPager(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0) {
            int tempMaxHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View childAt = getChildAt(i);
                measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
                int childHeight = childAt.getMeasuredHeight();
                if (childHeight > tempMaxHeight) {
                    tempMaxHeight = childHeight;
                }
            }

            if (maxChildHeight < tempMaxHeight) {
                maxChildHeight = tempMaxHeight;
            }
        }
        // With no children and no earlier maximum, the parent's height spec passes through
        // unchanged.
        heightMeasureSpec = maxChildHeight > 0 ? MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
