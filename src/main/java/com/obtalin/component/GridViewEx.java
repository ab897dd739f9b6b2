/*
 * Grid view that ignores the parent's height limit and measures itself to the full height of all
 * its rows.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewEx extends GridView {

    public GridViewEx(final Context context) {
        super(context);
    }

    public GridViewEx(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewEx(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Measure with a very large AT_MOST height so that all rows are laid out
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
