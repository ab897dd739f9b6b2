/*
 * An ImageView that darkens and fades its drawable while pressed, as touch feedback, and restores
 * it on release or cancel.
 */
package com.obtalin.component;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obtalin.R;

/**
 * 为 drawable 设置 设置彩色滤镜 和 alpha 值
 */
public class EffectImageView extends ImageView {

    public final PorterDuffColorFilter colorFilter;

    public EffectImageView(Context context) {
        this(context, null);
    }

    public EffectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        colorFilter = new PorterDuffColorFilter(context.getResources().getColor(R.color.defined_black), PorterDuff.Mode.MULTIPLY);
        // Makes the view claim ACTION_DOWN, so it keeps receiving the later UP or CANCEL that
        // clears the effect.
        setClickable(true);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return super.onTouchEvent(motionEvent);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                drawable.setColorFilter(colorFilter);
                // 188 of 255 leaves the image about 74% opaque, while the multiply filter with the
                // defined_black color darkens it.
                drawable.setAlpha(188);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawable.setColorFilter(null);
                drawable.setAlpha(255);
                break;
        }
        // The effect is applied to the drawable itself, and super still runs, so click handling is
        // unchanged.
        return super.onTouchEvent(motionEvent);
    }
}
