/*
 * An ImageView whose height follows its background's aspect ratio whenever its width is exact.
 */
package com.obtalin.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class FixImageView extends ImageView {

    public FixImageView(Context context) {
        super(context);
    }

    public FixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int hms = heightMeasureSpec;
        Drawable background = getBackground();
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        if (background != null && mode == View.MeasureSpec.EXACTLY) {
            int intrinsicWidth = background.getIntrinsicWidth();
            // Example: a 200 by 100 background and an exact width of 300 give ratio 0.5 and height
            // 150; a ColorDrawable reports -1 for both sides, giving ratio 1 and a square view.
            float ratio = ((float) background.getIntrinsicHeight()) / ((float) intrinsicWidth);
            int fixedHeight = (int) (((float) View.MeasureSpec.getSize(widthMeasureSpec)) * ratio);
            // Keeps the parent's height mode and replaces only the size.
            hms = View.MeasureSpec.makeMeasureSpec(fixedHeight, View.MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, hms);
    }
}
