/*
 * A ListView that measures itself tall enough for every item, so it can sit inside a scrolling
 * parent and show its whole content without scrolling on its own.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListView extends ListView {
    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Measures with a very large AT_MOST height so every item is laid out.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This size fits inside the 30 bits a MeasureSpec keeps for size; under AT_MOST the
        // ListView measures its height from all of its items.
        int expandSpec = MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
