/*
 * A LinearLayout that shows only as many fixed-size children as fit along its orientation and sets
 * the rest to GONE. setChildSize supplies the item size and spacing. Each measure pass then
 * recomputes visibleChildCount from the measured width, or the height when vertical, and reapplies
 * visibility. Between passes, addView hides overflow as children arrive.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MaxLinearLayout extends LinearLayout {
    public int childSize;
    public int childSpacing;
    public int visibleChildCount;

    public MaxLinearLayout(Context context) {
        super(context);
    }

    public MaxLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * onMeasure calls this only when childSize is positive; setChildSize calls it once a width has
     * been measured.
     */
    public final void updateVisibleChildren() {

        int measuredWidth;
        if (getOrientation() == HORIZONTAL) {
            measuredWidth = getMeasuredWidth();
        } else {
            // 垂直布局 只需要高度间距计算
            measuredWidth = getMeasuredHeight();
        }

        // 根据间距 计算当前View最多可以容纳的个数
        int newVisibleChildCount = measuredWidth / (childSize + childSpacing);

        // 余下的空间 > 一个View大小 应该要多显示一个
        if (measuredWidth - (childSize + childSpacing) * newVisibleChildCount >= childSize) {
            // Example: a length of 330, size 100 and spacing 20 gives 330 / 120 = 2 slots with 90
            // left, under 100, so 2 show; at 340 the remainder is 100, so a third shows, because
            // the last item needs no trailing spacing.
            newVisibleChildCount++;
        }

        // Visibility is reapplied on every pass, so children shifted in by a removal show again.
        visibleChildCount = newVisibleChildCount;
        int count = getChildCount();
        int visibleIndex = visibleChildCount >= count ? count : visibleChildCount;
        for (int i = 0; i < visibleIndex; i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        if (visibleChildCount < count) {
            for (int i = visibleChildCount; i < count; i++) {
                getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // This only applies once a count has been computed. Inserting at index 0 pushes the others
        // right, so the child now at position visibleChildCount is hidden instead of the new one.
        if (visibleChildCount > 0 && (getChildCount() > visibleChildCount)) {
            if (index == 0) {
                getChildAt(visibleChildCount).setVisibility(GONE);
            } else {
                // 如果 不是左对齐 直接隐藏
                child.setVisibility(GONE);
            }
        }
    }

    public void setChildSize(int size, int spacing) {
        this.childSize = size;
        this.childSpacing = spacing;
        // 已经设置过 尺寸 样式获取
        if (getMeasuredWidth() > 0) {
            updateVisibleChildren();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without a child size the layout acts as a plain LinearLayout and leaves visibility
        // untouched.
        if (childSize <= 0) {
            return;
        }

        updateVisibleChildren();
    }
}
