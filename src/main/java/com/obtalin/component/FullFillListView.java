/*
 * Measures with a very large AT_MOST height, so the ListView sizes to all its rows instead of the
 * parent's limit.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** ListView as tall as all its rows, for use inside a scrolling or wrapping parent. */
public class FullFillListView extends ListView {
    public FullFillListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted right by 2 because a MeasureSpec's top two bits hold the mode; the full int
        // value would spill into them.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
