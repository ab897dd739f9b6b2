/*
 * offset is the shared state: how far the header and the content are pushed down.
 * dispatchTouchEvent sees every event before the children do, turns vertical pulls into offset
 * changes, and on release either starts a refresh or scrolls back. status moves from INIT to
 * PREPARE on a pull, to LOADING on a refresh, to COMPLETE on refreshComplete, and back to INIT
 * after the scroll home. setOffset shifts the children directly, while onLayout places them from
 * offset, so the two agree after any relayout.
 */
package com.obtalin.component.ultraptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-down-to-refresh container: a header above one content child. Pulling the content down past
 * the header height and releasing starts a refresh, which lasts until refreshComplete.
 */
public class PtrFrameLayout extends ViewGroup {
    public static final int STATUS_INIT = 1;
    public static final int STATUS_PREPARE = 2;
    public static final int STATUS_LOADING = 3;
    public static final int STATUS_COMPLETE = 4;

    private static final float RESISTANCE = 1.7f;

    /**
     * While this is STATUS_LOADING, pulls pass to the children and autoRefresh does nothing.
     */
    public int status = STATUS_INIT;
    public boolean disableWhenHorizontalMove;
    /**
     * True keeps the header visible at its full height during a refresh; false scrolls it away
     * while loading continues.
     */
    public boolean keepHeaderWhenRefresh = true;
    public boolean autoRefreshOption = true;
    private boolean draggable = true;
    private PtrHandler ptrHandler;
    private View headerView;
    private int offset;
    private final int touchSlop;
    private float downX, downY, lastY;
    private boolean dragging, horizontalMove;
    private ValueAnimator scroller;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        // The header always goes in at index 0, and any old header is removed first, so
        // getContentView finds the first other child.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The first child that is not the header; it changes when a loading view replaces it. */
    public View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                return child;
            }
        }
        return null;
    }

    private int headerHeight() {
        return headerView == null ? 0 : headerView.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The header is measured at its natural height; every other child fills the padded box
            // exactly.
            int hSpec = child == headerView ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY);
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), hSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childTop = child == headerView ? top - child.getMeasuredHeight() : top;
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    private void setOffset(int newOffset) {
        // Children are moved by the delta rather than laid out again, and offset is stored so a
        // later onLayout gives the same positions.
        int delta = newOffset - offset;
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        onOffsetChanged(offset, headerHeight());
        invalidate();
    }

    /** Called as the header moves; the classic layout updates its header here. */
    protected void onOffsetChanged(int offset, int headerHeight) {
    }

    private void scrollTo(int target, final Runnable end) {
        if (scroller != null) {
            // Listeners are removed first because cancel also fires onAnimationEnd, which would
            // run the previous end action, such as refreshComplete's reset to STATUS_INIT, during
            // the new scroll.
            scroller.removeAllListeners();
            scroller.cancel();
        }
        scroller = ValueAnimator.ofInt(offset, target);
        scroller.setDuration(200);
        scroller.addUpdateListener(a -> setOffset((Integer) a.getAnimatedValue()));
        scroller.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (end != null) {
                    end.run();
                }
            }
        });
        scroller.start();
    }

    private boolean canStartPull(View content) {
        // canScrollVertically(-1) is true while the content can still scroll up, and then the pull
        // belongs to the content. A null handler allows every pull.
        if (content == null || content.canScrollVertically(-1)) {
            return false;
        }
        return ptrHandler == null || ptrHandler.checkCanDoRefresh(this, content, headerView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !draggable || headerView == null || getContentView() == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                horizontalMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // A horizontal move is decided once, before a drag starts, and only when the
                // option is set; after that the whole gesture goes to the children.
                if (!dragging && disableWhenHorizontalMove && !horizontalMove
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    horizontalMove = true;
                }
                // During a refresh, moves go to the children, so the content can scroll while it
                // loads.
                if (horizontalMove || status == STATUS_LOADING) {
                    break;
                }
                float step = ev.getY() - lastY;
                lastY = ev.getY();
                if (!dragging && dy > touchSlop && canStartPull(getContentView())) {
                    dragging = true;
                    status = STATUS_PREPARE;
                    // Children get a cancel when the pull takes over, so they drop pressed states
                    // and their own gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    // With a RESISTANCE of 1.7, a 17-pixel finger step moves the content 10
                    // pixels. Returning true keeps the move from the children.
                    setOffset(Math.max(0, offset + (int) (step / RESISTANCE)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A release at or past the header height starts a refresh; a shorter pull
                    // scrolls back to 0.
                    if (offset >= headerHeight()) {
                        startRefresh(false);
                    } else {
                        status = STATUS_INIT;
                        scrollTo(0, null);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startRefresh(boolean atOnce) {
        status = STATUS_LOADING;
        // With a 180-pixel header, the content rests at 180 while loading, or at 0 when
        // keepHeaderWhenRefresh is off.
        int target = keepHeaderWhenRefresh ? headerHeight() : 0;
        if (atOnce) {
            if (scroller != null) {
                scroller.removeAllListeners();
                scroller.cancel();
            }
            // Jumps without animation, after stopping any running scroll without firing its end
            // action.
            setOffset(target);
        } else {
            scrollTo(target, null);
        }
        if (ptrHandler != null) {
            // Called once the offset change has begun, or has finished when atOnce is set.
            ptrHandler.onRefreshBegin(this);
        }
    }

    /**
     * Starts a refresh without a pull, once the current work on the main thread is done (so a
     * handler set right after this call is the one told). atOnce shows the header without
     * animation.
     */
    public void autoRefresh(final boolean atOnce) {
        post(() -> {
            // Checked inside the post, so two calls made before it runs start only one refresh.
            if (status != STATUS_LOADING) {
                startRefresh(atOnce);
            }
        });
    }

    public void refreshComplete() {
        // Ignored unless loading, so repeated or early calls do nothing.
        if (status != STATUS_LOADING) {
            return;
        }
        status = STATUS_COMPLETE;
        // status stays STATUS_COMPLETE during the scroll home and becomes STATUS_INIT only when
        // that scroll ends.
        scrollTo(0, () -> status = STATUS_INIT);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scroller != null) {
            // cancel fires onAnimationEnd, so a pending completion still resets status to
            // STATUS_INIT.
            scroller.cancel();
        }
    }
}
