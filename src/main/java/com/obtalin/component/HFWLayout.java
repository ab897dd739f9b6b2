/*
 * A RelativeLayout whose height is forced to its width spec's size, or its width to its height
 * spec's size. Because super.onMeasure gets the replaced spec, children are measured and laid out
 * inside the square box.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obtalin.R;

/**
 * 宽高相等的Layout, 可设置以宽或以高为标准
 */
public class HFWLayout extends RelativeLayout {
    /**
     * Read from attribute index 0 of the HFWImageView styleable in both attribute constructors.
     */
    public boolean matchWidth = true; //是否以宽为标准，否则以高为标准

    /**
     * Without attributes, matchWidth stays true.
     */
    public HFWLayout(Context context) {
        super(context);
    }

    public HFWLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HFWImageView);
        matchWidth = a.getBoolean(0, true);
        a.recycle();
    }

    public HFWLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HFWImageView);
        matchWidth = a.getBoolean(0, true);
        a.recycle();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //设置宽高相同
        if (matchWidth) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
