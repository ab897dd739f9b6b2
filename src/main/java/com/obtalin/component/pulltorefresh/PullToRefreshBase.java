/*
 * Lays out a header spinner, the scrolling view a subclass creates and a footer spinner in one
 * vertical column, and turns an overscroll drag into a refresh. onInterceptTouchEvent uses the
 * drag direction, the mode and the subclass's ready checks to decide whether to take the gesture.
 * onTouchEvent then scrolls the whole layout by half the drag; on release it starts a refresh if
 * the pull reached the spinner's height. The refreshing flag blocks new pulls until
 * onRefreshComplete hides the spinners.
 */
package com.obtalin.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Wraps a scrolling view between two spinners. Pulling down at its top (mode PULL_FROM_START or
 * BOTH) calls onPullDownToRefresh, pulling up at its end (PULL_FROM_END or BOTH) calls
 * onPullUpToRefresh; the spinner stays until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements IPullToRefresh<T> {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Told which end was pulled; a listener overrides only the ends it serves. */
    public interface OnRefreshListener2<V extends View> {
        default void onPullDownToRefresh() {
        }

        default void onPullUpToRefresh() {
        }
    }

    /**
     * Pull distance is the finger distance divided by this, so the content moves half as far as
     * the finger.
     */
    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final ProgressBar headerSpinner;
    private final ProgressBar footerSpinner;
    /**
     * Minimum finger travel before a drag counts as a pull, so taps and small jitters stay with
     * the child.
     */
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private boolean scrollingWhileRefreshing;
    /**
     * Y of the last ACTION_DOWN seen in onInterceptTouchEvent; every pull distance is measured
     * from it.
     */
    private float downY;
    private int pullDirection; // 1 from start, -1 from end, 0 none

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerSpinner = createSpinner(context);
        footerSpinner = createSpinner(context);
        // Called from this constructor before subclass field initializers run, so implementations
        // can rely only on their arguments.
        refreshableView = createRefreshableView(context, attrs);
        addView(headerSpinner);
        // Height 0 with weight 1 lets the refreshable view take all the space the spinners leave.
        // The order header, view, footer is relied on when children are moved from index 3 on.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerSpinner);
    }

    private static ProgressBar createSpinner(Context context) {
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        // 36 dp in pixels. This height is also the pull distance needed in onTouchEvent to start a
        // refresh.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        bar.setLayoutParams(lp);
        bar.setVisibility(GONE);
        return bar;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    @Override
    public final T getRefreshableView() {
        return refreshableView;
    }

    @Override
    public final Mode getMode() {
        return mode;
    }

    @Override
    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public final boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    @Override
    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshing = enabled;
    }

    @Override
    public final void onRefreshComplete() {
        refreshing = false;
        headerSpinner.setVisibility(GONE);
        footerSpinner.setVisibility(GONE);
        scrollTo(0, 0);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, the gesture is taken and swallowed by onTouchEvent, unless scrolling
        // while refreshing is enabled, in which case the child keeps it.
        if (refreshing) {
            return !scrollingWhileRefreshing;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A positive dy means the finger moved down. The start check is tried first, so it
                // wins when both ends are ready, as with a short view in mode BOTH.
                if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
                    pullDirection = 1;
                } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    pullDirection = -1;
                }
                // Once a direction is set, returning true takes the rest of the gesture away from
                // the child.
                return pullDirection != 0;
        }
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // With no pull under way, the event is consumed only while a refresh blocks scrolling.
        if (refreshing || pullDirection == 0) {
            return refreshing && !scrollingWhileRefreshing;
        }
        // A 200 px finger drag gives a 100 px pull.
        float pulled = (ev.getY() - downY) / FRICTION;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A negative scroll shows space above the content for a downward pull. The pull is
                // floored at 0, so dragging back past the start point never scrolls the other way.
                scrollTo(0, pullDirection > 0 ? -(int) Math.max(0, pulled) : (int) Math.max(0, -pulled));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = pullDirection;
                pullDirection = 0;
                // The layout snaps back first; the spinner that startRefresh shows then takes up
                // space in the column.
                scrollTo(0, 0);
                // direction * pulled is the pull measured in its own direction, compared with the
                // spinner height in pixels. At density 2 that means 72 px of pull, or 144 px of
                // finger travel.
                if (direction * pulled >= headerSpinner.getLayoutParams().height) {
                    startRefresh(direction > 0);
                }
                return true;
        }
        return true;
    }

    private void startRefresh(boolean fromStart) {
        // Set before the listener runs, so a listener that calls onRefreshComplete at once leaves
        // the flag false.
        refreshing = true;
        (fromStart ? headerSpinner : footerSpinner).setVisibility(VISIBLE);
        if (listener != null) {
            if (fromStart) {
                listener.onPullDownToRefresh();
            } else {
                listener.onPullUpToRefresh();
            }
        }
    }
}
