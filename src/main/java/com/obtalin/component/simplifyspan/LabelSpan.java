/*
 * Replacement span that reserves room for padding on both sides and draws the text inside a
 * stroked rounded frame.
 */
package com.obtalin.component.simplifyspan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/** Draws its text inside a rounded frame of the text color. */
final class LabelSpan extends ReplacementSpan {
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Reserves 0.3 of the text size on each side, matching pad in draw.
        return (int) (paint.measureText(text, start, end) + paint.getTextSize() * 0.6f);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float pad = paint.getTextSize() * 0.3f;
        float width = paint.measureText(text, start, end);
        Paint.FontMetrics fm = paint.getFontMetrics();
        Paint.Style style = paint.getStyle();
        // The stroke style draws only the outline; the caller's style is restored afterwards so
        // the text itself draws as before.
        paint.setStyle(Paint.Style.STROKE);
        // The frame runs from ascent to descent around the baseline y and is inset 1 px on each
        // side to stay within the reserved width.
        RectF frame = new RectF(x + 1, y + fm.ascent, x + width + 2 * pad - 1, y + fm.descent);
        canvas.drawRoundRect(frame, pad, pad, paint);
        paint.setStyle(style);
        canvas.drawText(text, start, end, x + pad, y, paint);
    }
}
