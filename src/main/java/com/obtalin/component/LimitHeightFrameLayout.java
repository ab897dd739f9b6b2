/*
 * Caps the height of a FrameLayout: when maxHeight is positive and smaller than the size offered,
 * the height measure spec becomes AT_MOST maxHeight. From XML a missing attribute leaves
 * Integer.MAX_VALUE, which never applies, and a view built in code starts at 0, which also means
 * no cap.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obtalin.R;

public class LimitHeightFrameLayout extends FrameLayout {
    public int maxHeight;

    public LimitHeightFrameLayout(Context context) {
        super(context);
    }

    public LimitHeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LimitHeightFrameLayout);
            maxHeight = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
            a.recycle();
        }
    }

    public LimitHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAtt) {
        super(context, attrs, defStyleAtt);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LimitHeightFrameLayout);
            maxHeight = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
            a.recycle();
        }
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // For example, an offered 1200 px with maxHeight 800 becomes AT_MOST 800 even when the
        // parent asked for EXACTLY 1200, while an offered 600 passes through unchanged.
        heightMeasureSpec = maxHeight > 0 && maxHeight < heightSize ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Remeasures so the new cap applies at once; 0 or a negative value removes it.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
        invalidate();
    }
}
