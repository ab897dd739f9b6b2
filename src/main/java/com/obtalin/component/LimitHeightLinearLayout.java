/*
 * Caps the height of a LinearLayout: a positive maxHeight below the size offered turns the height
 * spec into AT_MOST maxHeight. All constructors chain to the three-argument one, so a missing
 * attribute or construction in code leaves 0, which means no cap.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obtalin.R;

public class LimitHeightLinearLayout extends LinearLayout {
    public int maxHeight;

    public LimitHeightLinearLayout(Context context) {
        this(context, null);
    }

    public LimitHeightLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAtt) {
        super(context, attrs, defStyleAtt);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LimitHeightLinearLayout);
            maxHeight = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // For example, a parent offering 900 px with maxHeight 500 measures the children within
        // AT_MOST 500.
        heightMeasureSpec = maxHeight > 0 && maxHeight < heightSize ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Requests layout so the new cap takes effect; 0 disables it.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
        invalidate();
    }
}
