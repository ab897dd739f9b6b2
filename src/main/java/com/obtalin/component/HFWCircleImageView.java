/*
 * A CircleImageView that makes one side take the other side's spec size exactly. The matchWidth
 * flag, set from XML or at runtime, chooses which side drives.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.obtalin.R;

/**
 * 圆形的ImageView, 可设置控件的宽高是否相等
 */
public class HFWCircleImageView extends CircleImageView {
    /**
     * True copies the width spec size into the height; false copies the height spec size into the
     * width.
     */
    public boolean matchWidth = true;
    /**
     * No attributes are read here, so matchWidth keeps its default of true.
     */
    public HFWCircleImageView(Context context) {
        super(context);
    }

    public HFWCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HFWCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HFWCircleImageView);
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
