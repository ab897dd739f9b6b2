package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that shows all of its items when its height is wrap_content,
 * so it can be placed inside a scrolling parent.
 */
public class NoScrollGridView extends GridView {
    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a wrap_content height is expanded; fixed or match_parent heights keep the parent's
        // spec.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // (1 << 29) - 1 is the largest size the 30-bit MeasureSpec size field can carry, so
            // with AT_MOST every row is measured.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
