/*
 * A horizontal progress bar drawn by hand. A gradient line runs up to the current progress, an
 * optional percentage label rides at its tip, and a plain background line fills the rest. Colors,
 * stroke widths, text size and padding come from the ProgressLine styleable, with built-in
 * defaults. onMeasure computes barWidth, the length inside the horizontal padding, and onDraw
 * depends on it.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.obtalin.R;

public class ProgressLine extends ProgressBar {

    /**
     * Set in onMeasure and 0 until the first measure, so no line is drawn before then.
     */
    public int barWidth;

    public int textColor = 0xFFFF737F;
    public int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

    public int textPadding = dpToPx(10);

    public int strokeWidth = dpToPx(9);
    public int gradientStartColor = 0xFFFF737F;
    public int gradientEndColor = 0xFFFF737F;

    public int backgroundColor = 0xFFFADDDD;
    public int backgroundStrokeWidth = dpToPx(9);
    public boolean showText = false;

    /**
     * Both draw steps here and ProgressWheel share this paint, so each step sets the color and
     * stroke it needs.
     */
    public final Paint paint = new Paint();

    public ProgressLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public ProgressLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray defaultAttrs = getContext()
                .obtainStyledAttributes(attrs, R.styleable.ProgressLine);
        textColor = defaultAttrs.getColor(3, 0xFFFF737F);
        textSize = (int) defaultAttrs.getDimension(5, textSize);

        gradientStartColor = defaultAttrs.getColor(1, 0xFFFF737F);
        gradientEndColor = defaultAttrs.getColor(2, 0xFFFF3748);
        backgroundColor = defaultAttrs.getColor(8, 0xFFFADDDD);

        strokeWidth = (int) defaultAttrs.getDimension(0, strokeWidth);
        backgroundStrokeWidth = (int) defaultAttrs.getDimension(7, backgroundStrokeWidth);
        textPadding = (int) defaultAttrs.getDimension(4, textPadding);
        // Only style 0 turns the label on; the default of 8 leaves it off.
        int style = defaultAttrs.getInt(6, 8);
        if (style == 0) {
            showText = true;
        } else {
            showText = false;
        }
        defaultAttrs.recycle();

        paint.setTextSize(textSize);
        paint.setColor(textColor);

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getPaddingLeft(), getHeight() / 2);

        // Example: progress 40 of max 100 on a 200px bar puts the tip at 80px.
        float percention = getProgress() * 1.0f / getMax();
        int progress = (int) (barWidth * percention);
        String progresText = getProgress() + "%";

        float textSepace = showText ? paint.measureText(progresText) : 0;
        float offset = (paint.descent() + paint.ascent()) / 2;
        int progressLimit = 0;

        float textX = progress;
        // When the label would run past the end, it is pinned so that it ends at barWidth and the
        // background is skipped; with the label off this happens only at full progress.
        if (textX + textSepace >= barWidth) {
            progressLimit = 1;

            textX = barWidth - textSepace;
        }

        // Half the padding sits on each side of the label; textPadding / 2 is integer division, so
        // 9 gives 4.
        float progressEnd = showText ? textX - textPadding / 2 : textX;
        //draw progress
        if (progressEnd > 0) {
            // The gradient spans the whole bar rather than just the filled part, so the color at
            // the tip reflects how far along it is.
            LinearGradient mLinearGradient = new LinearGradient(0, 0, barWidth, strokeWidth, gradientStartColor, gradientEndColor, Shader.TileMode.MIRROR);
            paint.setShader(mLinearGradient);

            paint.setStrokeWidth(strokeWidth);
            canvas.drawLine(0, 0, progressEnd, 0, paint);
            paint.setShader(null);
        }

        //draw text
        if (showText) {
            // The shader is cleared above, so the text and background use their own colors.
            paint.setColor(textColor);
            // offset is the midpoint of descent and ascent, usually negative, so a baseline at
            // -offset centers the text's visual height on the line.
            canvas.drawText(progresText, textX, -offset, paint);
        }

	    /*
		 * 如果没有超过预定的长度，则绘制背景颜色
		 * 否则不绘制
		 */
        if (progressLimit == 0) {

            // The background starts half a padding past the label's end, or at the tip when there
            // is no label.
            float textEndX = showText ? textX + textPadding / 2 + textSepace : textX;

            paint.setColor(backgroundColor);
            paint.setStrokeWidth(backgroundStrokeWidth);
            canvas.drawLine(textEndX, 0, barWidth, 0, paint);
        }

        canvas.restore();
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);

        Paint paint = this.paint;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                break;
            default:
                // Unless the height is exact, it is the padding plus the largest of the two stroke
                // widths and the text height, capped by the AT_MOST size.
                float textHeight = paint.descent() - paint.ascent();
                int result = (int) (getPaddingTop() + getPaddingBottom() + Math.max(Math.max(strokeWidth, backgroundStrokeWidth),
                        Math.abs(textHeight)));
                if (mode == MeasureSpec.AT_MOST) {
                    size = Math.min(result, size);
                } else {
                    size = result;
                }
                break;
        }
        setMeasuredDimension(width, size);
        barWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }
}
