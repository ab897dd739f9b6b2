/*
 * A circular form of ProgressLine that reuses its attributes, paint and colors. It draws a
 * background ring, a progress arc clockwise from the top and an optional centered percentage.
 * onMeasure makes the view square and recomputes radius to fill it, so the styleable radius only
 * sets the size it asks for.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.obtalin.R;

public class ProgressWheel extends ProgressLine {

    public int radius = dpToPx(30);
    public int ringWidth;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray defaultAttrs = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
        radius = (int) defaultAttrs.getDimension(0, radius);

        defaultAttrs.recycle();

        paint.setStyle(Paint.Style.STROKE);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public final synchronized void onDraw(Canvas canvas) {

        int progress = getProgress();
        String progresText = progress + "%";
        float textSepace = paint.measureText(progresText);
        float offset = (paint.descent() + paint.ascent()) / 2;

        canvas.save();
        // Shifting by half the ring width keeps the stroke, which is centered on the circle,
        // inside the padding.
        canvas.translate(getPaddingLeft() + ringWidth / 2, getPaddingTop() + ringWidth / 2);

        paint.setStyle(Paint.Style.STROKE);
        //draw background
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(backgroundStrokeWidth);
        canvas.drawCircle(radius, radius, radius, paint);


        paint.setColor(gradientEndColor);
        paint.setStrokeWidth(strokeWidth);
        float percent = progress * 1.0f / getMax();
        // An angle of 270 is twelve o'clock; progress 25 of 100 sweeps 90 degrees.
        canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), 270, percent * 360, false, paint);

        if (showText) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            canvas.drawText(progresText, radius - textSepace / 2, radius - offset,
                    paint);
        }
        canvas.restore();
    }

    @Override
    public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        ringWidth = Math.max(strokeWidth, backgroundStrokeWidth);
        // Example: a 30px radius, 9px rings and no padding ask for 69px; if the parent allows only
        // 60px, the radius becomes (60 - 9) / 2 = 25.
        int size = radius * 2 + ringWidth + getPaddingLeft() + getPaddingRight();

        int width = resolveSize(size, widthMeasureSpec);
        int height = resolveSize(size, heightMeasureSpec);

        width = Math.min(width, height);
        height = width;
        radius = (width - getPaddingLeft() - getPaddingRight() - ringWidth) / 2;

        setMeasuredDimension(width, height);
    }
}
