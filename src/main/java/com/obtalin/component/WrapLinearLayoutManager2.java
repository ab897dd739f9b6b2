/*
 * Measures a RecyclerView by measuring every adapter item in onMeasure: each item is fetched from
 * the recycler, measured with unspecified specs, its decorated size plus margins written into the
 * shared measuredSizes array, then recycled. Sizes are summed along the orientation axis while the
 * cross axis takes the first item's size. If both totals are below the available sizes the manager
 * sets its own dimensions; otherwise it leaves measuring to the superclass.
 */
package com.obtalin.component;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 子项总尺寸未超出可用空间时按子项尺寸设置宽高，否则交给父类测量
 */
public class WrapLinearLayoutManager2 extends LinearLayoutManagerEx {

    /**存放测量时的尺寸*/
    private int[] measuredSizes = new int[2];

    /**
     * Protected, so outside this package only subclasses can create one; the superclass receives
     * null.
     */
    protected WrapLinearLayoutManager2() {
        super(null);
    }

    /**
     * 测量子View，把结果保存在measuredSizes。
     *
     * @param measuredSizes 存放宽度和高度
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredSizes) {
        // Each call takes a view from the recycler for this position and hands it back through
        // recycleView at the end, so the measuring pass does not keep it.
        View view = recycler.getViewForPosition(position);

        // For adding Item Decor Insets to view
        super.measureChildWithMargins(view, 0, 0);
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

        int childWidthSpec = ViewGroup.getChildMeasureSpec(
                widthSpec,
                getPaddingLeft()
                        + getPaddingRight()
                        + getDecoratedLeft(view)
                        + getDecoratedRight(view)
                ,
                p.width
        );

        int childHeightSpec = ViewGroup.getChildMeasureSpec(
                heightSpec,
                getPaddingTop()
                        + getPaddingBottom()
                        + getPaddingBottom()
                        + getDecoratedBottom(view)
                ,
                p.height
        );

        view.measure(childWidthSpec, childHeightSpec);

        // Stores the decorated size plus margins: a 100px-wide item with 8px left and right
        // margins and no decoration insets gives measuredSizes[0] = 116.
        measuredSizes[0] = getDecoratedMeasuredWidth(view) + p.leftMargin + p.rightMargin;
        measuredSizes[1] = getDecoratedMeasuredHeight(view) + p.bottomMargin + p.topMargin;

        recycler.recycleView(view);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);


        int width = 0;
        int height = 0;
        // Every adapter item is measured on each measure pass, so the cost grows with
        // getItemCount().
        for (int i = 0; i < getItemCount(); i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSizes);

            // Sizes add up along the scroll axis, while the cross axis keeps only item 0's size:
            // vertical items 40 and 60 high and 200 and 300 wide give height 100 and width 200.
            if (getOrientation() == HORIZONTAL) {
                width = width + measuredSizes[0];
                if (i == 0) {
                    height = measuredSizes[1];
                }
            } else {
                height = height + measuredSizes[1];
                if (i == 0) {
                    width = measuredSizes[0];
                }
            }
        }
        //开始设置尺寸，两种情况：
        //1.全部子项都在可用空间内，直接设置宽高
        //2.超出可用空间了，交给super处理
        if (height < heightSize && width < widthSize) {
            // With EXACTLY the spec size wins; otherwise the summed content size is used, so
            // content 100 high against an AT_MOST 500 spec gives 100.
            int finalWidth = widthMode == View.MeasureSpec.EXACTLY ? widthSize : width;
            int finalHeight = heightMode == View.MeasureSpec.EXACTLY ? heightSize : height;
            setMeasuredDimension(finalWidth, finalHeight);
        } else {
            // Also reached when the content exactly equals the available size, because both
            // comparisons above are strict.
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }
}
