/*
 * Keeps the index of the current item plus a pixel offset for dragging. onDraw draws seven rows
 * around the current item, shifted by that offset and fading with distance from the centre band. A
 * drag changes only the offset, clamped to the list's ends. On release the offset is animated to a
 * whole number of rows, and only when that animation ends is it folded into currentItem, firing
 * change listeners and then scroll-finished listeners. setCurrentItem either uses the same
 * animation or jumps at once.
 */
package com.obtalin.component.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker over a list of texts, five rows visible with the current one in the middle.
 * Dragging scrolls it; on release it settles on the nearest item.
 */
public class WheelView extends View {
    /**
     * Rows in the view's height; the current item sits in row VISIBLE_ITEMS / 2, the third.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<CharSequence> items = new ArrayList<>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private int currentItem;
    /**
     * Reset to 0 whenever currentItem absorbs it, so between gestures it is 0.
     */
    private float scrollOffset; // pixels, positive moves towards later items
    private float lastY;
    /**
     * The latest settle animation; a new touch cancels it, so the drag continues from the offset
     * it had reached.
     */
    private ValueAnimator settle;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 18 scaled pixels, e.g. 36 px at a scaledDensity of 2; onMeasure sizes the rows from this
        // value.
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0x33000000);
    }

    public void setItems(List<? extends CharSequence> texts) {
        items.clear();
        items.addAll(texts);
        // Keeps the current index inside the new list. An empty list gives max(0, min(current,
        // -1)) = 0, and a shorter list moves the index to its last item without telling the change
        // listeners.
        currentItem = Math.max(0, Math.min(currentItem, items.size() - 1));
        scrollOffset = 0;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index, boolean animated) {
        // With no items there is nothing to select, and the index is left alone.
        if (items.isEmpty()) {
            return;
        }
        index = Math.max(0, Math.min(items.size() - 1, index));
        if (animated) {
            // Animates from the present offset to the distance in pixels, e.g. 300 px from item 2
            // to item 5 with 100 px rows; the current item changes only when the animation ends.
            settleTo((index - currentItem) * itemHeight());
        } else {
            // A jump drops any offset and fires the change listeners at once if the index differs.
            scrollOffset = 0;
            changeCurrent(index);
            invalidate();
        }
    }

    private void changeCurrent(int index) {
        // Listeners hear only real changes, so selecting the same item again is silent.
        if (index != currentItem) {
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(index);
            }
        }
    }

    private float itemHeight() {
        // One row's height from the padded height, e.g. 100 px for 500 px with no padding. The
        // floor of 1 keeps divisions by it finite before layout, when the height is 0.
        return Math.max(1f, (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) VISIBLE_ITEMS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for two text heights per row, e.g. 36 px text gives 360 px plus padding;
        // resolveSize then caps or replaces this under the parent's constraint.
        int height = (int) (textPaint.getTextSize() * 2 * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        // Centre of the middle row: with 100 px rows and no padding, 2 * 100 + 50 = 250.
        float centerY = getPaddingTop() + h * (VISIBLE_ITEMS / 2) + h / 2;
        // Distance from a row's centre to its text baseline, so the text is centred vertically.
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
        // Splits the offset into whole rows and a remainder in [0, h). For example, 130 with h =
        // 100 gives shift 1 and rest 30, so item current + 1 is drawn 30 px above the centre.
        // floor keeps the remainder non-negative: -30 gives shift -1 and rest 70.
        int shift = (int) Math.floor(scrollOffset / h);
        float rest = scrollOffset - shift * h;
        // Draws one extra row beyond each edge (i from -3 to 3), so rows scrolling in are drawn
        // too; indexes outside the list are skipped.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + shift + i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = centerY + i * h - rest;
            // Fades by 80 alpha per row of distance: 255 at the centre, 175 one row away, 95 two
            // rows away, and never below 40.
            textPaint.setAlpha(Math.max(40, 255 - (int) (Math.abs(y - centerY) / h * 80)));
            CharSequence text = items.get(index);
            canvas.drawText(text, 0, text.length(), getWidth() / 2f, y + baseline, textPaint);
        }
        // Two lines bound the middle row, where the selected item sits.
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled or empty wheel leaves the touch to other views.
        if (!isEnabled() || items.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a settle stops the animation without committing it, leaving the
                // offset where it was for the drag to go on.
                if (settle != null) {
                    settle.cancel();
                }
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingStarted();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float h = itemHeight();
                // The offset may reach item 0 or the last item but not go past them; e.g. current
                // item 2 of 5 with 100 px rows allows -200 to 200.
                float min = -currentItem * h, max = (items.size() - 1 - currentItem) * h;
                // A finger moving up (y falling) raises the offset towards later items.
                scrollOffset = Math.max(min, Math.min(max, scrollOffset + lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearest whole row: with 100 px rows an offset of 130 settles to
                // 100, and one of 160 settles to 200.
                settleTo(Math.round(scrollOffset / itemHeight()) * itemHeight());
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void settleTo(final float target) {
        // Each call replaces the stored animator, and the next touch cancels only that one.
        settle = ValueAnimator.ofFloat(scrollOffset, target);
        settle.setDuration(150);
        settle.addUpdateListener(a -> {
            scrollOffset = (Float) a.getAnimatedValue();
            invalidate();
        });
        settle.addListener(new android.animation.AnimatorListenerAdapter() {
            // Needed because Animator calls onAnimationEnd after onAnimationCancel; this flag
            // keeps a cancelled settle from committing.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (cancelled) {
                    return;
                }
                // Turns the target back into rows, e.g. a 300 px target with 100 px rows moves
                // three items; the clamp keeps the result inside the list.
                int steps = Math.round(target / itemHeight());
                // The offset is folded into currentItem, so it returns to 0 before any listener
                // runs.
                scrollOffset = 0;
                changeCurrent(Math.max(0, Math.min(items.size() - 1, currentItem + steps)));
                invalidate();
                // Finished listeners run after the change listeners, both for drags and for
                // animated setCurrentItem calls.
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingFinished();
                }
            }
        });
        settle.start();
    }
}
