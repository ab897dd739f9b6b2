/*
 * Picks one drawable from an ImageUnit once, then reserves its scaled width in layout and paints
 * it at the unit's vertical position. getSize and draw share width(), so the reserved width and
 * the painted width always agree.
 */
package com.obtalin.component.simplifyspan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import com.obtalin.component.simplifyspan.unit.ImageUnit;

/** Draws an ImageUnit's drawable or bitmap in place of its text. */
final class UnitImageSpan extends ReplacementSpan {
    private final ImageUnit unit;
    private final Drawable drawable;

    UnitImageSpan(ImageUnit unit) {
        this.unit = unit;
        // A set drawable wins over a bitmap. With neither, the span is zero wide and draws
        // nothing.
        this.drawable = unit.drawable != null ? unit.drawable
                : unit.bitmap != null ? new BitmapDrawable(null, unit.bitmap) : null;
    }

    private int width() {
        // An explicit width beats the intrinsic one, and scale applies to both: width 0, intrinsic
        // 100 and scale 1.5 give 150.
        int w = unit.width > 0 ? unit.width : drawable == null ? 0 : drawable.getIntrinsicWidth();
        return (int) (w * unit.scale);
    }

    private int height() {
        int h = unit.height > 0 ? unit.height : drawable == null ? 0 : drawable.getIntrinsicHeight();
        return (int) (h * unit.scale);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return width();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (drawable == null) {
            return;
        }
        int h = height();
        // For example, top 0, bottom 60, h 40 and a center ratio of 0.5 give an imageTop of 10.
        float imageTop = top + (bottom - top - h) * unit.alignRatio();
        canvas.save();
        canvas.translate(x, imageTop);
        drawable.setBounds(0, 0, width(), h);
        drawable.draw(canvas);
        canvas.restore();
    }
}
