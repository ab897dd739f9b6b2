/*
 * Measures a grid RecyclerView so it can wrap its content. onMeasure measures every item through
 * measureChild and stores each result in the slot for its span column. Once every slot holds a
 * positive value, the group's largest extent is added as one row (vertical) or column
 * (horizontal), and the slots are cleared. Each item view is taken from the recycler and recycled
 * right after it is measured. IndexOutOfBoundsException during layout is printed and swallowed.
 */
package com.obtalin.component;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * 自适应GridLayoutManager
 * @see RecyclerView
 */

public class WrapGridManager extends GridLayoutManager {

    /**
     * Returns the largest element; index 0 seeds the maximum, so an empty array throws.
     */
    public static int findMax(int[] mMeasuredDimension) {
        int max = mMeasuredDimension[0];
        for (int value : mMeasuredDimension) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Subtracts this manager's padding from the given specs, measures the item, and writes its
     * width and height, margins included, into measuredDimension[0] and [1]. An out-of-range
     * position or any exception leaves the array unchanged, so the caller sees the previous item's
     * values.
     */
    @SuppressWarnings("deprecation")
    public final void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] measuredDimension) {
        if (position < getItemCount()) {
            try {
                View view = recycler.getViewForPosition(position);
                if (view != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                            getPaddingLeft() + getPaddingRight(), p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                            getPaddingTop() + getPaddingBottom(), p.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + p.topMargin + p.bottomMargin;
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An index error from the default layout is printed and dropped, leaving whatever the default
     * pass had laid out.
     */
    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                                int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        int childWidth = 0;
        final int count = getItemCount();
        final int span = getSpanCount();
        final int[] measuredDimension = new int[2];

        try {
            final View view0 = recycler.getViewForPosition(0);
            final RecyclerView.LayoutParams p0 = (RecyclerView.LayoutParams) view0.getLayoutParams();
            // Splits the inner width evenly across spans, less item 0's margins. Example:
            // widthSize 1080, padding 20+20, span 4, margins 5+5 gives 1040/4 - 10 = 250. With no
            // item 0 the exception is ignored and childWidth stays 0.
            childWidth = (widthSize - getPaddingLeft() - getPaddingRight()) / span - (p0.leftMargin + p0.rightMargin);

        } catch (Exception ignore) {
        }
        final int[] measured = new int[span];

        if (getOrientation() == VERTICAL) {
            for (int i = 0; i < count; i++) {
                if (childWidth > 0) {
                    measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredDimension);
                } else {
                    measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredDimension);
                }
                // Slot i % span keeps each item's height; with span 3, items 0, 1 and 2 fill one
                // row.
                measured[i % span] = measuredDimension[1];
                boolean isFull = true;
                for (int j = 0; j < measured.length; j++) {
                    if (measured[j] <= 0) {
                        isFull = false;
                    }
                }
                // A group closes only when every slot is above zero, so a zero-height item keeps
                // its slot open until a later item in that column fills it.
                if (isFull) {
                    height += findMax(measured);
                    Arrays.fill(measured, 0);
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                if (childWidth > 0) {
                    measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredDimension);
                } else {
                    measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredDimension);
                }
                measured[i % span] = measuredDimension[0];
                boolean isFull = true;
                for (int j = 0; j < measured.length; j++) {
                    if (measured[j] <= 0) {
                        isFull = false;
                    }
                }
                if (isFull) {
                    width += findMax(measured);
                    Arrays.fill(measured, 0);
                }
            }
        }
        // Adds the last, partly filled group; if that group was just cleared, this adds 0.
        if (getOrientation() == VERTICAL) {
            height += findMax(measured) ;
        } else {
            width += findMax(measured);
        }
        // An EXACTLY spec keeps the parent's size; otherwise the summed extent is used, and only
        // the scrolling axis is summed, so the other axis reports 0.
        setMeasuredDimension(widthMode != View.MeasureSpec.EXACTLY ? width : widthSize,
        heightMode != View.MeasureSpec.EXACTLY ? height : heightSize);
    }

    /**
     * Passes a null context and one span to GridLayoutManager; only subclasses or this package can
     * construct it.
     */
    protected WrapGridManager() {
        super(null, 1);
    }

}
