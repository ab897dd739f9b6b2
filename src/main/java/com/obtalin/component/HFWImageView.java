/*
 * An ImageView that forces its height to the width spec's size, or its width to the height spec's
 * size, depending on matchWidth.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obtalin.R;

/**
 * 高度宽度相等的ImageView, 可设置以宽或以高为标准
 */
public class HFWImageView extends ImageView {
    public boolean matchWidth = true; //是否以宽为标准，否则以高为标准

    /**
     * No attributes are read, so matchWidth stays true.
     */
    public HFWImageView(Context context) {
        super(context);
    }

    public HFWImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HFWImageView);
        // Index 0 of the styleable. Leaving the attribute out keeps width as the driving side.
        matchWidth = a.getBoolean(0, true);
        a.recycle();
    }

    /**
     * This constructor reads no attributes, so matchWidth stays true unless set in code.
     */
    public HFWImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
