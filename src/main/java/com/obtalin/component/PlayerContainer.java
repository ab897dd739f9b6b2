/*
 * A frame that holds the player, keeps it square and turns a horizontal swipe into a previous or
 * next track. Attributes decide whether the size is enforced and which side drives it, and name an
 * optional fade view and hint text that are found after inflation. Interception claims a gesture
 * once horizontal travel passes the paging slop and beats vertical travel. onTouchEvent then fades
 * the overlay, shows a release hint past 90dp and, on release, skips tracks through the player's
 * transport controls.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewConfigurationCompat;

import app.alravex.dplayer.DPlayer;

import com.obtalin.R;
import com.obtalin.util.Util;
import com.utils.LogUtils;

public class PlayerContainer extends FrameLayout {
    public View fadeView;
    public TextView hintTextView;
    public boolean enforceSize;
    public boolean matchParentWidth = true;
    /**
     * -1 means no view; onFinishInflate looks up only positive ids.
     */
    public int fadeViewId = -1;
    public int hintTextId = -1;

    /**
     * Set once a horizontal drag is recognised and shared by interception and onTouchEvent; only
     * ACTION_DOWN in onInterceptTouchEvent resets it.
     */
    public boolean isDragging;
    public int touchSlop;
    public float downX;
    public float downY;
    public float swipeThreshold;

    /**
     * Skips initAttributes, so touchSlop and swipeThreshold stay 0, enforceSize stays false and no
     * fade or hint view is bound.
     */
    public PlayerContainer(Context context) {
        super(context);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        // Index 0 is the hint text id, 1 matches the parent width, 2 enforces the size and 3 is
        // the fade view id; both flags default to true.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayerContainer);
        matchParentWidth = a.getBoolean(1, true);
        enforceSize = a.getBoolean(2, true);
        fadeViewId = a.getResourceId(3, -1);
        hintTextId = a.getResourceId(0, -1);
        a.recycle();

        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
        final float density = context.getResources().getDisplayMetrics().density;
        // Horizontal distance of 90dp, in pixels, at which the hint appears and a release skips
        // tracks.
        swipeThreshold = Util.dpToPxContext(context, 90.0F);
    }

    public PlayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public PlayerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        if (fadeViewId > 0) {
            fadeView = findViewById(fadeViewId);
        }
        if (hintTextId > 0) {
            hintTextView = (TextView) findViewById(hintTextId);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getRawY();
                downX = (int) ev.getRawX();
                isDragging = false;
                // The view is pressed and clickable from the start, so a plain tap can still end
                // as a click unless a drag clears these later.
                setPressed(true);
                setClickable(true);
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY();
                float deltaX = ev.getRawX();

                deltaY = Math.abs(deltaY - downY);
                deltaX = Math.abs(deltaX - downX);
                // Example: with a 16px slop, moving 20px right and 5px down starts a drag; moving
                // 20px right and 25px down does not.
                if (deltaX > touchSlop && deltaX > deltaY) {
                    isDragging = true;
                }

                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent and ACTION_CANCEL to the
        // child.
        super.onInterceptTouchEvent(ev);
        return isDragging;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Makes the view square: with matchParentWidth the height becomes exactly the available
        // width, otherwise the width becomes exactly the available height.
        if (enforceSize) {
            if (matchParentWidth) {
                final int width = MeasureSpec.getSize(widthMeasureSpec);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            } else {
                final int height = MeasureSpec.getSize(heightMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtils.logPrint("PlayerContainer", "onSizeChanged w:%d,h:%d,oldw:%d,oldh:%d", w, h, oldw, oldh);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // The superclass runs first so press and click handling still apply; returning true keeps
        // every later event of the gesture here.
        super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY();
                float deltaX = ev.getRawX() - downX;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY - downY);
                // A drag can also start here when no child took the down event, since interception
                // then never sees the moves; clearing pressed and clickable stops the swipe from
                // ending in a click.
                if (!isDragging && (absDeltaX > touchSlop && absDeltaX > absDeltaY)) {
                    isDragging = true;
                    this.setPressed(false);
                    this.setClickable(false);
                }
                final View fadeView = this.fadeView;
                if (fadeView != null) {
                    // Alpha grows linearly with horizontal distance and reaches 1 at the swipe
                    // threshold.
                    fadeView.setAlpha(absDeltaX / swipeThreshold);
                }

                if (hintTextView != null) {
                    if (absDeltaX >= swipeThreshold) {
                        hintTextView.setVisibility(View.VISIBLE);
                        if (deltaX > 0.0f) {
                            hintTextView.setText(R.string.release_to_pre);
                        } else {
                            hintTextView.setText(R.string.release_to_next);
                        }
                    } else {
                        hintTextView.setVisibility(View.GONE);
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (this.fadeView != null) {
                    this.fadeView.setAlpha(0.0f);
                }

                if (hintTextView != null) {
                    hintTextView.setVisibility(View.GONE);
                }

                deltaX = ev.getRawX() - downX;
                deltaX = Math.abs(deltaX);
                // Past the threshold a rightward release skips to the previous track and a
                // leftward one to the next; nothing happens when no transport controls are
                // available.
                if (deltaX >= swipeThreshold) {
                    float rawX = ev.getRawX();
                    if (rawX - downX > 0) {
                        MediaControllerCompat.TransportControls control = DPlayer.getInstance().connection.getTransportControls();
                        if (control != null) {
                            control.skipToPrevious();
                        }
                    } else {
                        MediaControllerCompat.TransportControls control = DPlayer.getInstance().connection.getTransportControls();
                        if (control != null) {
                            control.skipToNext();
                        }
                    }
                }
                break;
        }
        return true;
    }
}
