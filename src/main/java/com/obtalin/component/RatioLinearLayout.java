/*
 * When followRatio is positive, replaces the height spec with an exact height of width ×
 * followRatio; width 300 and ratio 0.5 give 150 px. Otherwise it measures as a plain LinearLayout.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** LinearLayout whose height follows its width times followRatio (0 = normal measuring). */
public class RatioLinearLayout extends LinearLayout {
    private float followRatio;

    public RatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFollowRatio(float ratio) {
        followRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (followRatio > 0) {
            // The int cast drops the fraction, e.g. 301 × 0.5 gives 150.
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * followRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
