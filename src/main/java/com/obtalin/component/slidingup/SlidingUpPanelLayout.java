/*
 * slideOffset is the one piece of state: drags and animations change only it, and onLayout turns
 * it into the panel's top. A gesture counts only if it goes down on the bar. onInterceptTouchEvent
 * takes the gesture from children once it passes the touch slop, and onTouchEvent maps the
 * finger's travel onto slideOffset. state and the listener change only when a settle animation
 * ends.
 */
package com.obtalin.component.slidingup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Main content (first child) with a panel (second child) that slides up over it. Collapsed, only
 * the panel's top bar shows (the panel's own first child, or 48dp); expanded, the whole panel.
 * The panel is dragged by its top bar and snaps to the nearer state on release.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    public enum PanelState {EXPANDED, COLLAPSED}

    public interface PanelSlideListener {
        void onPanelExpanded();

        void onPanelCollapsed();
    }

    /**
     * Changes only in onAnimationEnd, so a drag alone never reports a new state.
     */
    private PanelState state = PanelState.COLLAPSED;
    private PanelSlideListener listener;
    private float slideOffset; // 0 collapsed .. 1 expanded
    private float downY, downOffset;
    private boolean downOnBar;
    private final int touchSlop;
    private ValueAnimator animator;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void setPanelState(PanelState newState) {
        // Always animates, even to the current state; the listener fires only if the state differs
        // when the animation ends.
        animateTo(newState == PanelState.EXPANDED ? 1f : 0f);
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int collapsedHeight() {
        View panel = panel();
        if (panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0) {
            return ((ViewGroup) panel).getChildAt(0).getMeasuredHeight();
        }
        return (int) (48 * getResources().getDisplayMetrics().density);
    }

    private int range() {
        View panel = panel();
        // Clamped at 0, so a panel shorter than its bar cannot move.
        return panel == null ? 0 : Math.max(0, panel.getMeasuredHeight() - collapsedHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Runs back to front so the panel, and with it the bar child, is measured before the main
        // child, whose height subtracts collapsedHeight().
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // For the panel, a fixed lp.height is exact, WRAP_CONTENT may use up to the full
            // height, and MATCH_PARENT gets exactly the full height. The main child gets exactly
            // the height above the bar, and width is always exact.
            int hSpec = i > 0 && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(i == 0 ? Math.max(0, height - collapsedHeight()) : height, i > 0 && lp.height == LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), hSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(0, 0, main.getMeasuredWidth(), height - collapsedHeight());
        }
        View panel = panel();
        if (panel != null) {
            // For example, with a height of 1000, a bar of 100 and a panel of 600, range is 500,
            // so offset 0 puts the top at 900, 0.5 at 650 and 1 at 400.
            int top = height - collapsedHeight() - (int) (range() * slideOffset);
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    private void setSlideOffset(float offset) {
        // Clamped to 0..1, so drags past either end stop there; requestLayout lets onLayout move
        // the panel.
        slideOffset = Math.max(0f, Math.min(1f, offset));
        requestLayout();
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> setSlideOffset((Float) a.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                PanelState newState = target >= 1f ? PanelState.EXPANDED : PanelState.COLLAPSED;
                if (newState != state) {
                    state = newState;
                    if (listener != null) {
                        if (newState == PanelState.EXPANDED) {
                            listener.onPanelExpanded();
                        } else {
                            listener.onPanelCollapsed();
                        }
                    }
                }
            }
        });
        animator.start();
    }

    private boolean onDragBar(MotionEvent ev) {
        View panel = panel();
        // Only the strip from the panel's top down by collapsedHeight counts as the bar, in this
        // layout's coordinates.
        return panel != null && ev.getY() >= panel.getTop() && ev.getY() <= panel.getTop() + collapsedHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downOnBar = onDragBar(ev);
                downY = ev.getY();
                // Recorded for every gesture, because intercept sees ACTION_DOWN before any child
                // does.
                downOffset = slideOffset;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture from children only when it began on the bar and its vertical
                // travel exceeds the slop.
                return downOnBar && Math.abs(ev.getY() - downY) > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Consumes the down only on the bar, so touches elsewhere are not handled here.
                return onDragBar(ev);
            case MotionEvent.ACTION_MOVE:
                if (range() > 0) {
                    // Finger travel divided by range: from collapsed with a range of 500, moving
                    // up 250 gives 0.5.
                    setSlideOffset(downOffset + (downY - ev.getY()) / range());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearer end; exactly 0.5 expands.
                animateTo(slideOffset >= 0.5f ? 1f : 0f);
                return true;
        }
        return false;
    }
}
