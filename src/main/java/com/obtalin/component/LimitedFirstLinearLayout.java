/*
 * Caps the first child of a multi-child LinearLayout so that it takes only the space along the
 * orientation axis that is left after padding, every child's margins and the other children's
 * natural sizes, so the other children keep their full size. The cap is worked out in onMeasure
 * before the normal LinearLayout measure runs, by writing a fixed width or height into the first
 * child's LayoutParams. Each pass first resets that value to WRAP_CONTENT, so the cap follows
 * content changes. Only the axis of the current orientation is limited, and only when that axis is
 * measured EXACTLY.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class LimitedFirstLinearLayout extends LinearLayout {
    public LimitedFirstLinearLayout(Context context) {
        super(context);
    }



    public LimitedFirstLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitedFirstLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Final, so subclasses cannot replace the capping. With zero or one child, or a spec on the
     * main axis that is not EXACTLY, it goes straight to LinearLayout's own measure.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        if (childCount > 1){
            int extraSize = -1;
            if (getOrientation() == HORIZONTAL){
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                if (widthMode == MeasureSpec.EXACTLY) {
                    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                    // Starts from the content width inside the padding; margins and the other
                    // children's widths are subtracted below.
                    extraSize = widthSize - getPaddingLeft() - getPaddingRight();
                    View firstChild = getChildAt(0);
                    LayoutParams firstChildLp = (LayoutParams) firstChild.getLayoutParams();
                    if (firstChildLp != null){
                        // Resetting to WRAP_CONTENT first makes the child report its natural width
                        // rather than the cap set on an earlier pass.
                        firstChildLp.width = LayoutParams.WRAP_CONTENT;
                        extraSize -= firstChildLp.leftMargin + firstChildLp.rightMargin;
                        firstChild.setLayoutParams(firstChildLp);
                    }
                    // Children are measured UNSPECIFIED, so each reports its natural size and the
                    // parent size is only a hint.
                    int childWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.UNSPECIFIED);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),MeasureSpec.UNSPECIFIED);
                    firstChild.measure(childWidthSpec,childHeightSpec);
                    int count = getChildCount();
                    for(int i = 1; i < count; i++) {
                        View child = getChildAt(i);
                        child.measure(childWidthSpec,childHeightSpec);
                        LayoutParams lp = (LayoutParams) child.getLayoutParams();
                        if (lp != null){
                            extraSize -= lp.leftMargin + lp.rightMargin;
                        }
                        // getMeasuredWidth is the measurement just made, so the remaining space
                        // follows the other children's current natural widths.
                        extraSize -= child.getMeasuredWidth();
                    }
                    // Example: width 400, padding 10 and 10, no first-child margins, and one other
                    // child with margins 8 and 8 that measures 120 gives 380 - 16 - 120 = 244. A
                    // first child whose natural width is 300 is capped to 244, while one of 200
                    // stays WRAP_CONTENT. When extraSize is zero or negative, no cap is set.
                    if (extraSize > 0 && firstChild.getMeasuredWidth() > extraSize){
                        firstChildLp.width = extraSize;
                        firstChild.setLayoutParams(firstChildLp);
                    }
                }
            }else{
                // Same steps as the horizontal branch, applied to heights, top and bottom padding
                // and vertical margins.
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                if (heightMode == MeasureSpec.EXACTLY) {
                    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                    extraSize = heightSize - getPaddingTop() - getPaddingBottom();
                    View firstChild = getChildAt(0);
                    LayoutParams firstChildLp = (LayoutParams) firstChild.getLayoutParams();
                    if (firstChildLp != null){
                        firstChildLp.height = LayoutParams.WRAP_CONTENT;
                        extraSize -= firstChildLp.topMargin + firstChildLp.bottomMargin;
                        firstChild.setLayoutParams(firstChildLp);
                    }
                    int childWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.UNSPECIFIED);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),MeasureSpec.UNSPECIFIED);
                    firstChild.measure(childWidthSpec,childHeightSpec);
                    int count = getChildCount();
                    for(int i = 1; i < count; i++) {
                        View child = getChildAt(i);
                        child.measure(childWidthSpec,childHeightSpec);
                        LayoutParams lp = (LayoutParams) child.getLayoutParams();
                        if (lp != null){
                            extraSize -= lp.topMargin + lp.bottomMargin;
                        }
                        // As with width, getMeasuredHeight is the height just measured.
                        extraSize -= child.getMeasuredHeight();
                    }
                    if (extraSize > 0 && firstChild.getMeasuredHeight() > extraSize){
                        firstChildLp.height = extraSize;
                        firstChild.setLayoutParams(firstChildLp);
                    }
                }
            }
        }
        // The real measure uses the possibly updated LayoutParams, so LinearLayout gives the first
        // child exactly the capped size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
