/*
 * A custom view holding two anti-aliased serif paints of the same size, white for plain text and
 * green for highlighted text. initPaints sets them up from both constructors. setShadowLayer and
 * setTextSize always change both paints together, so the two stay matched.
 */
package com.obtalin.songlyric;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class LyricTwolineView extends View {
    public Paint highlightPaint;
    public float textSize;
    public Paint textPaint;

    public LyricTwolineView(Context context) {
        super(context);
        dpToPx(3, this.getContext());
        initPaints();
    }

    public LyricTwolineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dpToPx(3, this.getContext());
        initPaints();
    }

    /**
     * Converts dp to pixels by multiplying by the display density and adding 0.5 before
     * truncating. For example, 14 dp at density 2.0 gives 28.5, which becomes 28. It returns 0 if
     * the resource lookup throws NotFoundException.
     */
    public static int dpToPx(int dp, Context c) {
        int px = 0;
        try {
            float scale = c.getResources().getDisplayMetrics().density;
            px = (int) (((float) dp) * scale + 0.5f);
        } catch (Resources.NotFoundException ex) {
            px = 0;
        }

        return px;
    }

    public final void initPaints() {
        try {
            // The default size is 14 dp, with a fallback of 10 px if resources are not found.
            this.textSize = (float) dpToPx(14, this.getContext());
        } catch (Resources.NotFoundException e) {
            this.textSize = 10.0f;
        }

        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize(this.textSize);
        this.textPaint.setColor(Color.argb(255, 255, 255, 255));
        this.textPaint.setTypeface(Typeface.SERIF);
        this.highlightPaint = new Paint();
        this.highlightPaint.setAntiAlias(true);
        this.highlightPaint.setTextSize(this.textSize);
        this.highlightPaint.setColor(Color.argb(255, 38, 243, 168));
        this.highlightPaint.setTypeface(Typeface.SERIF);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        this.textPaint.setShadowLayer(radius, dx, dy, color);
        this.highlightPaint.setShadowLayer(radius, dx, dy, color);
    }

    /**
     * The value goes to both paints as pixels, with no dp conversion.
     */
    public void setTextSize(int textSize) {
        this.textSize = (float) textSize;
        this.highlightPaint.setTextSize(this.textSize);
        this.textPaint.setTextSize(this.textSize);
    }
}
