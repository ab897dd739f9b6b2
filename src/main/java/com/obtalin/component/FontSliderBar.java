/*
 * Draws a track of stepCount + 1 stops with a thumb, and turns touches into a chosen index. The
 * owner sets the public fields and then calls updatePaints for colors and line width. updateBounds
 * also runs on each size change; it maps stops to x positions between left and right and moves the
 * thumb to selectedIndex. On release, the thumb is rounded to a stop, animated there through
 * SliderThumbUpdateListener, and a changed index is sent to applyFontScale.
 */
package com.obtalin.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider over stepCount + 1 stops (small "A" at the first, large "A" at the last, a
 * taller tick at defaultIndex). Dragging moves the thumb; on release it snaps to the nearest stop
 * and the listener is told the new index.
 */
public class FontSliderBar extends View {
    /**
     * Number of gaps between stops; stop indexes run from 0 to stepCount.
     */
    public int stepCount = 1;
    public int selectedIndex;
    public int defaultIndex;
    public int thumbSize;
    public int activeColor;
    public int defaultColor;
    public int labelColor;
    public int activeLabelColor;
    public int labelTextSize;
    public int activeLabelTextSize;
    public int defaultLabelTextSize;
    public boolean dragging;
    public OnSliderBarChangeListener listener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Thumb thumb = new Thumb();
    /**
     * Track ends and track height in pixels, set by updateBounds.
     */
    private float left, right, lineY;

    public FontSliderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updatePaints() {
        linePaint.setColor(defaultColor);
        linePaint.setStrokeWidth(Math.max(1, thumbSize / 6f));
        thumbPaint.setColor(activeColor);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void updateBounds() {
        // Ends are inset by the larger of thumb size and end-label size so both fit; right never
        // falls below left on a narrow view.
        float margin = Math.max(thumbSize, defaultLabelTextSize);
        left = getPaddingLeft() + margin;
        right = Math.max(left, getWidth() - getPaddingRight() - margin);
        // The track sits 1.5 thumb sizes above the bottom padding, leaving room for the thumb
        // circle centered on it.
        lineY = getHeight() - getPaddingBottom() - thumbSize * 1.5f;
        thumb.value = xOf(selectedIndex);
    }

    private float xOf(int index) {
        // Maps an index to x in a straight line. With left 20, right 220 and stepCount 4, index 1
        // maps to 70.
        return left + (right - left) * index / Math.max(1, stepCount);
    }

    private int indexOf(float x) {
        float step = (right - left) / Math.max(1, stepCount);
        // Nearest stop to x, clamped to 0..stepCount. In the example, x 100 gives round(80 / 50) =
        // 2. The 1f floor avoids dividing by zero on a zero-width track.
        int index = Math.round((x - left) / Math.max(1f, step));
        return Math.max(0, Math.min(stepCount, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height covers two label sizes, three thumb sizes and the padding; width takes what the
        // parent offers.
        int height = getPaddingTop() + getPaddingBottom() + defaultLabelTextSize * 2 + thumbSize * 3;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(left, lineY, right, lineY, linePaint);
        float tick = thumbSize / 2f;
        for (int i = 0; i <= stepCount; i++) {
            float x = xOf(i);
            // The default stop's tick is 1.6 times taller to mark it.
            float h = i == defaultIndex ? tick * 1.6f : tick;
            canvas.drawLine(x, lineY - h, x, lineY, linePaint);
        }
        // Labels sit 1.5 thumb sizes above the track.
        float labelY = lineY - thumbSize * 1.5f;
        labelPaint.setColor(selectedIndex == 0 ? activeLabelColor : labelColor);
        labelPaint.setTextSize(labelTextSize);
        canvas.drawText("A", xOf(0), labelY, labelPaint);
        labelPaint.setColor(selectedIndex == stepCount ? activeLabelColor : labelColor);
        labelPaint.setTextSize(defaultLabelTextSize);
        canvas.drawText("A", xOf(stepCount), labelY, labelPaint);
        // An inner selected stop gets its own label at activeLabelTextSize. At an end stop, that
        // end's label is recolored instead.
        if (selectedIndex > 0 && selectedIndex < stepCount) {
            labelPaint.setColor(activeLabelColor);
            labelPaint.setTextSize(activeLabelTextSize);
            canvas.drawText("A", xOf(selectedIndex), labelY, labelPaint);
        }
        // Drawn at thumb.value rather than at the selected stop, so dragging and the snap
        // animation show positions between stops.
        canvas.drawCircle(thumb.value, lineY, thumbSize / 2f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // Stops scrolling parents from taking over the gesture once the thumb is touched.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The thumb follows the finger but stays on the track.
                thumb.value = Math.max(left, Math.min(right, event.getX()));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                int index = indexOf(thumb.value);
                // 150 ms glide from where the finger let go to the snapped stop.
                ValueAnimator animator = ValueAnimator.ofFloat(thumb.value, xOf(index));
                animator.setDuration(150);
                animator.addUpdateListener(new SliderThumbUpdateListener(this, thumb));
                animator.start();
                // The listener hears only real changes; releasing on the same stop just snaps
                // back.
                if (index != selectedIndex) {
                    selectedIndex = index;
                    if (listener != null) {
                        listener.applyFontScale(index);
                    }
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Where the thumb is drawn, in pixels. */
    public static class Thumb {
        public float value;
    }

    public interface OnSliderBarChangeListener {
        void applyFontScale(int index);
    }
}
