/*
 * Shows a horizontally scrolling row of equal-width cells held in one horizontal LinearLayout,
 * with the scrollbar hidden. Callers set childCount, and optionally width, spacing and listeners,
 * before setDataSource. That method rebuilds the cells through OnCustomCell.createView, then fills
 * them with bindView and hides any that have no item.
 */
package com.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

public class FinityItemLayout extends HorizontalScrollView {

    /**
     * Supplies the cells: createView builds one empty view for the given parent, and bindView
     * fills it with its index, the current item width and the item at that index.
     */
    public interface OnCustomCell<V extends View, T> {
        public V createView(ViewGroup parent);
        public void bindView(int position, int itemWidth, T bean, V view);
    }
    public interface OnItemClickListener {
        public void onItemClick();
    }

    public interface OnItemLongClickListener {
        public boolean onItemLongClick();
    }

    /**
     * The single row that holds every cell, since a HorizontalScrollView accepts only one direct
     * child.
     */
    public LinearLayout container;
    /**
     * Number of cells built when isChoose is false; setDataSource throws unless it is above zero.
     */
    public int childCount = 0;
    public int itemWidth;
    public OnCustomCell customCell;
    public List<Object> items;
    public int spacing;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;

    public FinityItemLayout(Context context) {
        super(context);
        init();
    }

    public final void init() {
        // Default width of 50 dp in pixels, truncated by the cast: density 1.5 gives 75 and
        // density 2 gives 100.
        itemWidth = (int) (50 * getContext().getResources().getDisplayMetrics().density);
        container = new LinearLayout(this.getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
        this.setHorizontalScrollBarEnabled(false);
    }

    public FinityItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setDataSource(boolean isChoose, List items, OnCustomCell mCustomCell) {
        if (childCount <= 0) {
            throw new RuntimeException("You must be setChildCount and childCount > zero");
        }
        if (mCustomCell == null) {
            throw new RuntimeException("OnCustomCell must be not null ");
        }

        this.items = items;
        this.customCell = mCustomCell;

        // With null or empty items nothing is rebuilt, so any existing cells stay and the loop
        // below hides them all.
        int count = items == null ? 0 : items.size();
        if (items != null && items.size() > 0) {
            // isChoose builds one blue cell per item; otherwise exactly childCount cells are
            // built, so items past childCount are never shown and cells past the item count are
            // hidden.
            if (isChoose) {
                container.removeAllViews();
                for (int index = 0; index < count; index++) {
                    View view = mCustomCell.createView(container);
                    view.setBackgroundColor(Color.BLUE);
                   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                    // Only cells after the first get the left margin, so n cells have n-1 gaps of
                    // spacing.
                    if (index > 0) {
                        params.leftMargin = spacing;
                    }
                    container.addView(view, params);
                }
            } else {
                container.removeAllViews();
                for (int index = 0; index < childCount; index++) {
                    View view = mCustomCell.createView(container);
                   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                    if (index > 0) {
                        params.leftMargin = spacing;
                    }
                    container.addView(view, params);
                }
            }
        }

        // Bind visible cells and hide the surplus ones
        for (int index = 0; index < container.getChildCount(); index++) {
            final View view = container.getChildAt(index);

            if (index < count) {
                customCell.bindView(index, itemWidth, this.items.get(index), view);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
            // Listeners are attached only if they were set before this call, and each cell's tag
            // is set to its index first.
            if (onItemClickListener != null) {
                view.setTag(index);
                view.setOnClickListener(new FinityItemClickListener(this));
            }
            if(onItemLongClickListener != null) {
                view.setTag(index);
                view.setOnLongClickListener(new FinityItemLongClickListener(this));
            }
        }
    }

    /**
     * Applies to the row at once, unlike width and spacing, which take effect on the next
     * setDataSource.
     */
    public void setGravity(int gravity) {
        LinearLayout container = this.container;
        if (container != null) {
            container.setGravity(gravity);
        }
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
