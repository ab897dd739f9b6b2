/*
 * Draws a horizontal track with a round thumb at the position of an integer progress and maps
 * touches along the track back to the nearest step. xOf and onTouchEvent use the same track ends,
 * inset 10 dp inside the padding, so drawing and touch agree. Every change goes through the
 * private setProgress, which clamps the value to min..max and notifies the listener only when the
 * value changes. Subclasses may set min and max and reuse the layout helpers.
 */
package com.obtalin.component.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar over whole steps min..max; while dragged it shows the value (through the numeric
 * transformer) above the thumb.
 */
public class DiscreteSeekBar extends View {
    protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp; every size here is written in dp and multiplied by it.
     */
    protected final float density;
    /**
     * Bounds of progress, read on every draw and touch; subclasses set them in their constructor.
     */
    protected int min;
    protected int max = 100;
    protected NumericTransformer transformer;
    private int progress;
    private boolean dragging;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setColor(0x66FFFFFF);
        thumbPaint.setColor(0xFFF73F80);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        this.transformer = transformer;
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        // Clamps first, so input out of range lands on the nearest end; 130 with max 100 becomes
        // 100.
        value = Math.max(min, Math.min(max, value));
        // An unchanged value neither notifies nor redraws, so repeated move events on one step do
        // nothing.
        if (value != progress) {
            progress = value;
            if (listener != null) {
                listener.onProgressChanged(this, value, fromUser);
            }
            invalidate();
        }
    }

    protected String label(int value) {
        return transformer != null ? transformer.transform(value) : String.valueOf(value);
    }

    protected float trackLeft() {
        return getPaddingLeft() + 10 * density;
    }

    protected float trackRight() {
        return getWidth() - getPaddingRight() - 10 * density;
    }

    protected float xOf(int value) {
        // Linear map from step to pixel: with min 0, max 100 and a track from 20 to 220, the value
        // 25 lands at 70. Math.max stops a division by zero when min equals max.
        return trackLeft() + (trackRight() - trackLeft()) * (value - min) / Math.max(1, max - min);
    }

    protected float trackY() {
        // The track sits 12 dp above the bottom padding, leaving the space above it for labels.
        return getHeight() - getPaddingBottom() - 12 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 48 dp plus padding; resolveSize lets an exact or smaller limit from
        // the parent win.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (48 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = trackY();
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint);
        float x = xOf(progress);
        canvas.drawCircle(x, y, 8 * density, thumbPaint);
        if (dragging) {
            // The value label shows only during a touch, with its baseline 14 dp above the track.
            canvas.drawText(label(progress), x, y - 14 * density, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // ratio falls outside 0..1 when the finger leaves the track; setProgress clamps the
        // result.
        float ratio = (event.getX() - trackLeft()) / Math.max(1f, trackRight() - trackLeft());
        // Rounds to the nearest step. With 0..100 on a 200 px track, a touch 52 px past trackLeft
        // gives ratio 0.26, so the value is 26.
        int value = min + Math.round(ratio * (max - min));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Keeps parents from intercepting the drag once the thumb is grabbed.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // onStartTrackingTouch comes before the first change, so listeners see start, then
                // changes, then stop.
                setProgress(value, true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The release position is applied before onStopTrackingTouch, so the listener
                // reads the final progress.
                setProgress(value, true);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Turns a step value into the text shown for it. */
    public abstract static class NumericTransformer {
        public abstract String transform(int value);
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }
}
