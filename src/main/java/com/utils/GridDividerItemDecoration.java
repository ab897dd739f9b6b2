/*
 * Insets every grid cell equally on all four sides and draws a divider drawable over the grid. It
 * draws horizontal bars across the padded width, one per row pitch measured from the first child,
 * plus a vertical bar right of each child. The factory makes the inset half the spacing and the
 * drawable transparent.
 */
package com.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration
{
    public static final int[] ATTRS = new int[]{ android.R.attr.listDivider };

    public int dividerSize;

    public ColorDrawable divider;

    /** Clear gaps of spacing between the cells of a grid. */
    public static GridDividerItemDecoration newHorizontalAdaptive(RecyclerView parent, int spacing)
    {
        GridDividerItemDecoration decoration = new GridDividerItemDecoration();
        // Each cell takes half, so two neighbours together leave the full gap; integer division
        // means spacing 15 gives 7, a gap of 14.
        decoration.dividerSize = spacing / 2;
        decoration.divider = new ColorDrawable(Color.TRANSPARENT);
        return decoration;
    }

    @Override
    public final void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        final int size = dividerSize;
        final Drawable divider = this.divider;

        int left, right, top, bottom, childCount = parent.getChildCount();

        // Horizontal dividers, spaced by the height of the first child
        if (childCount != 0)
        {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();

            View child = parent.getChildAt(0);
            int height = child.getHeight();

            // Skipped when the first child has zero height; with zero size and margins the step
            // below would be zero and the loop would never end.
            if (height != 0)
            {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                top = child.getBottom() + params.bottomMargin + size;
                bottom = top + divider.getIntrinsicHeight();

                int maxBottom = parent.getHeight() - parent.getPaddingBottom();

                while (bottom < maxBottom)
                {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);

                    // Moves one row pitch, assuming every row matches the first child: size 5, no
                    // margins and height 100 give a step of 110.
                    top = top + size + params.topMargin + params.bottomMargin + child.getHeight() + size;
                    bottom = top + divider.getIntrinsicHeight();
                }
            }
        }

        // Vertical dividers to the right of each child
        top = parent.getPaddingTop();
        bottom = parent.getHeight() - parent.getPaddingBottom();

        // Each bar spans the full padded height, placed one inset past the child's right margin.
        for (int i = 0, count = parent.getChildCount(); i < count; i++)
        {
            View v = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
            left = v.getRight() + params.rightMargin + size;
            right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Same inset on every side: spacing 20 gives 10 each, so neighbours sit 20 apart and outer
        // cells 10 from the padding.
        outRect.set(dividerSize, dividerSize, dividerSize, dividerSize);
    }
}
