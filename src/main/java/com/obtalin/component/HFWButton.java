/*
 * A TextView that measures square from its width spec: the size of the width spec becomes an exact
 * height spec.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Button whose height is forced to equal its width
 */
public class HFWButton extends TextView {

    public HFWButton(Context context) {
        super(context);
    }

    public HFWButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HFWButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //set button's height to the width size
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
