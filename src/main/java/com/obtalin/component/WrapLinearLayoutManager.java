/*
 * Extends LinearLayoutManagerEx with a measureChild helper. The helper measures one item including
 * padding, margins and item decorations, then recycles it. It uses reflection to mark the item's
 * cached decoration insets dirty both before and after measuring. onMeasure reads the specs, but
 * every path delegates to the superclass measure with the specs unchanged.
 */
package com.obtalin.component;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

/**
 * 自适应LinearLayoutManager
 * @see RecyclerView
 */

public class WrapLinearLayoutManager extends LinearLayoutManagerEx {
    /**
     * Set to false once the reflective lookup or write fails, so every later call skips
     * reflection.
     */
    public static boolean mReflectionEnabled = true;
    /**
     * Reflective handle to RecyclerView.LayoutParams' mInsetsDirty, looked up on first use and
     * then reused.
     */
    public static Field mInsetsDirtyField;

    public static void markInsetsDirty(final RecyclerView.LayoutParams p) {
        if (!mReflectionEnabled) {
            return;
        }
        try {
            if (mInsetsDirtyField == null) {
                mInsetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                mInsetsDirtyField.setAccessible(true);
            }
            // Setting the flag makes RecyclerView recompute the item's decoration insets instead
            // of reusing cached ones.
            mInsetsDirtyField.set(p, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            mReflectionEnabled = false;
        }
    }

    @SuppressWarnings("deprecation")
    public final void measureChild(final RecyclerView.Recycler recycler, int position, final int widthSpec,
                              final int heightSpec, int[] measuredDimension) {
        final View view;
        try {
            // A position outside the adapter returns early with measuredDimension untouched.
            view = recycler.getViewForPosition(position);
        } catch (final IndexOutOfBoundsException e) {
            return;
        }
        final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
        final int hPadding = getPaddingLeft() + getPaddingRight();
        final int vPadding = getPaddingTop() + getPaddingBottom();
        final int hMargin = p.leftMargin + p.rightMargin;
        final int vMargin = p.topMargin + p.bottomMargin;
        markInsetsDirty(p);

        // Computes the decoration insets for the view so the decoration sizes read next include
        // them; the Rect result itself is not used.
        calculateItemDecorationsForChild(view, new Rect());

        final int hDecoration = getLeftDecorationWidth(view) + getRightDecorationWidth(view);
        final int vDecoration = getTopDecorationHeight(view) + getBottomDecorationHeight(view);

        // The child spec is the parent spec less padding, margins and decorations, with the scroll
        // flag passed for each axis.
        final int childWidthSpec = getChildMeasureSpec(widthSpec, hPadding + hMargin + hDecoration, p.width,
        canScrollHorizontally());
        final int childHeightSpec = getChildMeasureSpec(heightSpec, vPadding + vMargin + vDecoration, p.height,
        canScrollVertically());
        view.measure(childWidthSpec, childHeightSpec);
        measuredDimension[0] = getDecoratedMeasuredWidth(view) + p.leftMargin + p.rightMargin;
        measuredDimension[1] = getDecoratedMeasuredHeight(view) + p.bottomMargin + p.topMargin;

        // Marked dirty again so the next real layout recomputes the insets instead of reusing
        // these.
        markInsetsDirty(p);
        recycler.recycleView(view);
    }

    @Override
    public final void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        View.MeasureSpec.getSize(widthSpec);
        View.MeasureSpec.getSize(heightSpec);
        final boolean measureSpecModeIsExactly = widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY;
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // A non-exact mode falls through to the default measure, which auto-measures the children
        // so the list wraps them.
        if (!measureSpecModeIsExactly) {
            getOrientation();
        }
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    @Override
    public final void setOrientation(int orientation) {
        super.setOrientation(orientation);
    }

    /**
     * Passes a null context to the superclass; only subclasses or this package can construct it.
     */
    protected WrapLinearLayoutManager() {
        super(null);
    }

}
