/*
 * The update listener copies each animated value into scale and invalidates the TextView, which is
 * held weakly so the span does not keep it alive. draw paints at that scale, while getSize
 * measures at maxScale(). The animator must be given Float values, because the listener casts
 * them.
 */
package com.obtalin.component.simplifyspan.customspan;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Draws its own text (not the covered one) in one color and size, scaled by scale; animator runs
 * scale through scales. While scaleActive the span reserves the width of the largest scale so the
 * pulse needs no new layout.
 */
public class AnimatedScaleTextSpan extends ReplacementSpan {
    public final WeakReference<TextView> textViewRef;
    public final ValueAnimator animator = new ValueAnimator();
    public float[] scales;
    public float scale = 1f;
    public boolean scaleActive;
    public boolean scaleConfigured;
    public CharSequence text;
    private final int color;
    private final int fontSize;

    public AnimatedScaleTextSpan(TextView textView, int color, int fontSize) {
        this.textViewRef = new WeakReference<>(textView);
        this.color = color;
        this.fontSize = fontSize;
        animator.addUpdateListener(a -> {
            scale = (Float) a.getAnimatedValue();
            TextView view = textViewRef.get();
            if (view != null) {
                view.invalidate();
            }
        });
    }

    /**
     * The result is never below 1, and above 1 only when all three conditions hold: scales {0.8,
     * 1.3} give 1.3, and {0.8} gives 1.
     */
    private float maxScale() {
        float max = 1f;
        if (scaleActive && scaleConfigured && scales != null) {
            for (float s : scales) {
                max = Math.max(max, s);
            }
        }
        return max;
    }

    @Override
    public int getSize(Paint paint, CharSequence covered, int start, int end, Paint.FontMetricsInt fm) {
        if (text == null) {
            return 0;
        }
        // A copy, so changing its text size leaves the layout's shared paint untouched.
        Paint p = new Paint(paint);
        p.setTextSize(fontSize * maxScale());
        if (fm != null) {
            Paint.FontMetricsInt own = p.getFontMetricsInt();
            // Ascent and top are negative above the baseline, so min and max only widen the line
            // to fit the largest frame and never shrink it.
            fm.ascent = Math.min(fm.ascent, own.ascent);
            fm.top = Math.min(fm.top, own.top);
            fm.descent = Math.max(fm.descent, own.descent);
            fm.bottom = Math.max(fm.bottom, own.bottom);
        }
        // A fontSize of 30 with a largest scale of 1.2 measures at 36, rounded up so the reserved
        // width is never short.
        return (int) Math.ceil(p.measureText(text, 0, text.length()));
    }

    @Override
    public void draw(Canvas canvas, CharSequence covered, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (text == null) {
            return;
        }
        Paint p = new Paint(paint);
        p.setColor(color);
        p.setTextSize(fontSize * scale);
        // Drawn from x on the baseline, so larger frames grow to the right and upwards into the
        // reserved space.
        canvas.drawText(text, 0, text.length(), x, y, p);
    }
}
