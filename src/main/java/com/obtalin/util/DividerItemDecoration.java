/*
 * Adds divider spacing and drawing to a RecyclerView that uses a LinearLayoutManager.
 * getItemOffsets reserves space before each item, and after the last item when drawLastDivider is
 * set. onDrawOver then paints the divider drawable into that gap, on top of the children. Both
 * methods share the lazily resolved orientation, the dividerSize override and the hasHeader and
 * drawFirstDivider flags. Set these before layout so that offsets and drawing agree.
 */
package com.obtalin.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Notice that the separator will be painted only if the position of the child in the Adapter is
 * greater than zero, or including zero if `drawFirstDivider` is true, negative position will never
 * be painted. Also, notice that the header element will be ignored.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public boolean hasHeader = false;
    public boolean drawFirstDivider = false;
    public boolean drawLastDivider;
    public Drawable divider;
    /**
     * Current orientation. Either HORIZONTAL or VERTICAL, -1 until resolved from the layout manager.
     */
    public int orientation;

    /**
     * Leaves orientation at 0, which equals RecyclerView.HORIZONTAL, so resolveOrientation is
     * never consulted. It also leaves divider null, so onDrawOver draws nothing until the fields
     * are set.
     */
    public DividerItemDecoration() {
    }

    /**
     * Reads the divider drawable from the theme's android.R.attr.listDivider attribute. The
     * TypedArray is recycled right after reading because it is a pooled resource.
     */
    public DividerItemDecoration(Context context, AttributeSet attrs) {
        orientation = -1;
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     *
     * @param hasHeader 排除header的影响
     * @param divider 分隔符
     * @param dividerSize 分隔符大小
     * @param drawFirstDivider 是否绘制第一个
     * @param drawLastDivider 是否绘制最后一个
     */
    public DividerItemDecoration(boolean hasHeader, ColorDrawable divider,
                                 int dividerSize, boolean drawFirstDivider, boolean drawLastDivider) {
        orientation = -1;
        this.hasHeader = hasHeader;
        this.divider = divider;
        this.dividerSize = dividerSize;
        this.drawFirstDivider = drawFirstDivider;
        this.drawLastDivider = drawLastDivider;
    }

    /**
     * Only vertical dividers use these insets, at their left and right ends in onDrawOver.
     * Horizontal dividers ignore them.
     */
    public int startPadding = 0, endPadding = 0, offset = 0;

    public DividerItemDecoration(boolean hasHeader, ColorDrawable divider, int startPadding, int endPadding,
                                 int dividerSize, boolean drawLastDivider) {
        orientation = -1;
        this.hasHeader = hasHeader;
        this.divider = divider;
        this.dividerSize = dividerSize;
        drawFirstDivider = false;
        this.drawLastDivider = drawLastDivider;
        this.startPadding = startPadding;
        this.endPadding = endPadding;
    }

    /**
     * Thickness in pixels. A value of 0 means the drawable's intrinsic height is used for vertical
     * lists, or its intrinsic width for horizontal ones.
     */
    public int dividerSize = 0;

    /**
     * Caches the orientation on the first call and returns the stored value after that, even if
     * the layout manager later changes. A layout manager that is not a LinearLayoutManager throws
     * IllegalStateException.
     */
    public final int resolveOrientation(@NonNull RecyclerView parent) {
        if (orientation == -1) {
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
            } else {
                throw new IllegalStateException(
                        "DividerItemDecoration can only be used with a LinearLayoutManager.");
            }
        }
        return orientation;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, @NonNull RecyclerView parent,
                                     RecyclerView.State state) {
        final boolean drawLastDivider = this.drawLastDivider;
        final Drawable divider = this.divider;
        final int dividerSize = this.dividerSize;
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        // 有header，不绘制header的分隔
        if (hasHeader && position == 0) {
            return;
        }
        // Shifts positions so that the first item after the header counts as 0, which keeps the
        // drawFirstDivider rule relative to the real content.
        if (hasHeader) {
            position--;
        }

        // Don't add a separator on negative position or index zero if `drawFirstDivider` is false.
        if (position < 0 || position == 0 && !drawFirstDivider) {
            return;
        }
        if (orientation == -1) {
            resolveOrientation(parent);
        }
        if (orientation == RecyclerView.VERTICAL) {
            // Example: dividerSize 0 with a drawable 2px tall gives a 2px top inset. With
            // dividerSize 6, the drawable's height is ignored and the inset is 6px.
            int totalHeaderSize = dividerSize == 0 ? divider.getIntrinsicHeight() : dividerSize;
            outRect.top = totalHeaderSize;

            // getItemCount counts adapter items. This bottom inset makes room for the trailing
            // divider that onDrawOver draws below the final item.
            if (drawLastDivider && position == state.getItemCount() - 1) {
                outRect.bottom = totalHeaderSize;
            }
        } else {
            int totalWidthSize = dividerSize == 0 ? divider.getIntrinsicWidth() : dividerSize;
            outRect.left = totalWidthSize;
            if (drawLastDivider && position == state.getItemCount() - 1) {
                outRect.right = totalWidthSize;
            }
        }
    }

    @Override
    public final void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent,
                                 RecyclerView.State state) {
        int dividerSize = this.dividerSize;
        Drawable divider = this.divider;
        if (divider == null) {
            super.onDrawOver(canvas, parent, state);
            return;
        }

        final int orientation = this.orientation == -1 ? resolveOrientation(parent) : this.orientation;

        int dividerLeft = 0;
        int dividerTop = 0;

        int dividerRight = 0;
        int dividerBottom = 0;

        final int childCount = parent.getChildCount();
        if (orientation == RecyclerView.VERTICAL) {
            if (dividerSize == 0) {
                dividerSize = divider.getIntrinsicHeight();
            }
            // Vertical dividers span the parent's width inside its padding, narrowed further by
            // startPadding and endPadding. Only their top and bottom are computed for each child
            // below.
            dividerLeft = parent.getPaddingLeft() + startPadding;
            dividerRight = parent.getWidth() - parent.getPaddingRight() - endPadding;
        } else {
            // horizontal
            if (dividerSize == 0) {
                dividerSize = divider.getIntrinsicWidth();
            }
            dividerTop = parent.getPaddingTop();
            dividerBottom = parent.getHeight() - parent.getPaddingBottom();
        }
        // The index counts attached children, not adapter positions. Skipping index 0 therefore
        // omits the divider above whichever child is currently first on screen.
        final int startItemIndex = drawFirstDivider ? 0 : 1;
        for (int i = startItemIndex; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == RecyclerView.VERTICAL) {
                // The divider sits just above the child's top margin. For example, child top 100,
                // topMargin 4 and size 2 give bounds from 94 to 96, which matches the top inset
                // reserved in getItemOffsets.
                dividerTop = child.getTop() - params.topMargin - dividerSize;
                dividerBottom = dividerTop + dividerSize;
            } else {
                // horizontal
                dividerLeft = child.getLeft() - params.leftMargin;
                dividerRight = dividerLeft + dividerSize;
            }
            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(canvas);
        }
        if (drawLastDivider && childCount > 0) {
            View lastChild = parent.getChildAt(childCount - 1);
            // The trailing divider is drawn only when the last attached child is the final adapter
            // item, so a list scrolled short of its end shows none.
            if (parent.getChildAdapterPosition(lastChild) == state.getItemCount() - 1) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) lastChild.getLayoutParams();
                if (orientation == RecyclerView.VERTICAL) {
                    // Placed just past the child's bottom margin, inside the bottom inset that
                    // getItemOffsets adds for the last item.
                    dividerTop = lastChild.getBottom() + params.bottomMargin;
                    dividerBottom = dividerTop + dividerSize;
                } else {
                    // horizontal
                    dividerLeft = lastChild.getRight() + params.rightMargin;
                    dividerRight = dividerLeft + dividerSize;
                }
                divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                divider.draw(canvas);
            }
        }
    }
}
