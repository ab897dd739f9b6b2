/*
 * Fits a rectangle of aspectRatio (width / height) into the given size. onMeasure keeps the full
 * width if the resulting height fits or the height is unbounded or zero; otherwise it keeps the
 * height and narrows the width. The frame is then measured exactly at that size. A ratio of 0 or
 * less, or a zero width, leaves normal FrameLayout measuring.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout at a width/height aspect ratio, as large as fits the space it is given.
 */
public class FullAspectRatioFrameLayout extends FrameLayout {
    private float aspectRatio;

    public FullAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float ratio) {
        // Lays out again only when the ratio actually changes.
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio > 0 && width > 0) {
            // Example: ratio 16/9 in 1600×800 gives 1600 / 1.78 = 900 > 800, so the height stays
            // 800 and the width becomes 1422.
            if (height == 0 || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    || width / aspectRatio <= height) {
                height = (int) (width / aspectRatio);
            } else {
                width = (int) (height * aspectRatio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
