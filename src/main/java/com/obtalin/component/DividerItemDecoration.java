/*
 * Draws a divider drawable in the gap before each item of a RecyclerView that uses a
 * LinearLayoutManager. getItemOffsets reserves the divider's intrinsic height above each item when
 * vertical, or its intrinsic width to the item's left when horizontal. onDrawOver then paints the
 * drawable into that space after the items are drawn. Orientation is looked up once from the
 * layout manager and cached, and a null divider turns both steps off.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.utils.LogUtils;

/**
 * RecyclerView 的 divider item decoration
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public final Drawable divider;
    /**
     * When false, no divider is placed before the first item, so the list starts flush.
     */
    public boolean drawFirstDivider = false;

    /**
     * -1 means not yet resolved; after the first lookup the cached value is reused even if the
     * layout manager changes later.
     */
    public int orientation = -1;

    public DividerItemDecoration(Context context, boolean drawFirstDivider) {
        this(context, R.drawable.divider_line_drawable);
        this.drawFirstDivider = drawFirstDivider;
    }

    public DividerItemDecoration(Context context, int dividerResId) {
        divider = ContextCompat.getDrawable(context, dividerResId);
        // dividerResId must resolve to a drawable, because this log line dereferences it.
        LogUtils.logPrint("DividerItemDecoration", "Divider : " + divider.getIntrinsicHeight() + "   " + divider.getIntrinsicWidth());
    }

    public DividerItemDecoration(Context context, AttributeSet attrs) {
        // Reads the theme's listDivider; if the theme has none, divider stays null and the
        // decoration draws nothing.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    public final int resolveOrientation(RecyclerView parent) {
        if (orientation == -1) {
            final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            } else {
                // GridLayoutManager extends LinearLayoutManager and so passes this check; any
                // other layout manager fails on first use.
                throw new IllegalStateException(
                        "DividerItemDecoration can only be used with a LinearLayoutManager.");
            }
        }
        return orientation;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) return;
        final int childPosition = parent.getChildAdapterPosition(view);
        // NO_POSITION covers views whose adapter position is unknown, such as during removal;
        // these get no offset.
        if (childPosition == RecyclerView.NO_POSITION || (childPosition == 0 && !drawFirstDivider)) {
            return;
        }

        if (orientation == -1) {
            resolveOrientation(parent);
        }

        if (orientation == LinearLayoutManager.VERTICAL) {
            // Example: a divider 2px high gives each item a 2px top gap.
            outRect.top = divider.getIntrinsicHeight();
        } else {
            outRect.left = divider.getIntrinsicWidth();
        }
    }

    @Override
    public final void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        // Initialization needed to avoid compiler warning
        int left = 0, right = 0, top = 0, bottom = 0, size;
        final int orientation = this.orientation == -1 ? resolveOrientation(parent) : this.orientation;
        final int childCount = parent.getChildCount();

        if (orientation == LinearLayoutManager.VERTICAL) {
            size = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        } else {
            size = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // Counts on-screen children, not adapter positions: index 0 is whichever child currently
        // comes first in the parent.
        for (int i = drawFirstDivider ? 0 : 1; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Example: child top 100, topMargin 0 and size 2 give bounds 98 to 100, the gap
                // reserved by getItemOffsets; left and right span the parent minus its padding.
                top = child.getTop() - params.topMargin - size;
                bottom = top + size;
            } else {
                left = child.getLeft() - params.leftMargin;
                right = left + size;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
