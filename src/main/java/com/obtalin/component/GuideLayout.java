/*
 * Draws a translucent mask over the whole layout and cuts a circle or rounded rectangle out of it
 * around a target view, or around a rectangle given directly. It can draw a border ring around
 * that hole and places its single child beside the hole. The hole, guideRect, is rebuilt from the
 * target's window position in both onLayout and dispatchDraw. Layout changes of the target arrive
 * through onLayoutChange and request a new layout, so the hole follows the target. A touch-down
 * inside guideRect goes to the listener passed to setOnClickListener. Until setGuideView or
 * setGuideRect gives the rect a width, no mask is drawn and the child is not positioned.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obtalin.R;
import com.utils.LogUtils;

/**
 * Registers itself as its own touch listener and as a layout-change listener on the target view.
 */
public class GuideLayout extends ViewGroup implements View.OnTouchListener, View.OnLayoutChangeListener {
    public final Context context;
    /**
     * Reused on every draw and reset before each use, so no path is allocated per frame.
     */
    public final Path clipPath;
    public final Paint paint;
    public final Rect guideRect;
    /**
     * Scratch array that getLocationInWindow fills with the target's x and y.
     */
    public final int[] location;
    /**
     * Kept here instead of being passed to super, so it fires only for touches inside the hole.
     */
    public View.OnClickListener clickListener;
    public View guideView;

    public int lastWidth, lastHeight;
    // bit 1 = left of the guide rect, 4 = right, 2 = above, 8 = below; both bits of an axis center it
    public int gravity = 2;
    // 0 = circle, otherwise rounded rectangle
    public int shape = 0;
    /**
     * Subtracted from window y to turn window coordinates into this layout's coordinates; it stays
     * 0 while every call passes fullScreen as true.
     */
    public int statusBarHeight;
    /**
     * Fills everything outside the hole; defaults to translucent black.
     */
    public int maskColor;
    private boolean maskColorSet;

    /**
     * The hole is inset by borderWidth and the full shape is filled in borderColor, so a ring of
     * that thickness shows around the hole.
     */
    public final int borderWidth, borderColor;
    public boolean borderEnabled = true;
    /**
     * Enlarges the hole beyond the target's bounds on each side.
     */
    public final int highlightPaddingLeft, highlightPaddingTop, highlightPaddingRight, highlightPaddingBottom;
    /**
     * Gap between the hole and the child; only the margin for the chosen side is used.
     */
    public final int marginLeft, marginRight, marginTop, marginBottom;

    public GuideLayout(Context context) {
        this(context, null);
    }

    public GuideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read by raw index into the styleable, so the indices must match the declared
     * attribute order.
     */
    public GuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        clipPath = new Path();
        location = new int[2];
        guideRect = new Rect();
        // The View super constructor can already have set a ColorDrawable background through the
        // overridden setBackgroundDrawable; the flag keeps that color instead of the default.
        if (!maskColorSet) maskColor = Color.parseColor("#80000000");

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GuideLayout);
        gravity = a.getInt(9, 2);
        shape = a.getInt(10, 0);
        borderColor = a.getColor(11, 0xFFFFFFFF);
        borderWidth = a.getDimensionPixelSize(12, 0);
        borderEnabled = a.getBoolean(0, true);
        highlightPaddingLeft = a.getDimensionPixelSize(6, 0);
        highlightPaddingTop = a.getDimensionPixelSize(8, 0);
        highlightPaddingRight = a.getDimensionPixelSize(7, 0);
        highlightPaddingBottom = a.getDimensionPixelSize(5, 0);
        marginRight = a.getDimensionPixelSize(2, 0);
        marginBottom = a.getDimensionPixelSize(4, 0);
        marginLeft = a.getDimensionPixelSize(3, 0);
        marginTop = a.getDimensionPixelSize(1, 0);
        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Touches are routed to onTouch below, so hole taps can be detected.
        setOnTouchListener(this);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtils.logPrint("GuideView", "onLayout");
        int w = r - l, h = b - t;
        if (lastWidth != w || lastHeight != h) {
            lastWidth = w;
            lastHeight = h;
        }
        // Refresh the hole first so the child is placed against the target's current position.
        calculateGuideRect();
        final int count = getChildCount();
        if (count > 1) throw new RuntimeException("GuideLayout can only have one child view!");
        if (count == 1) {
            final Rect guideR = guideRect;
            // With an empty rect the child is not laid out at all.
            if (guideR.width() > 0) {
                final int guideW = guideR.width(), guideH = guideR.height();
                final View child = getChildAt(0);
                final int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
                final int gravity = this.gravity;

                // Both horizontal bits or neither center the child over the hole. Example: hole
                // left 100 and width 80 with a child 120 wide gives cl = 100 - 20 = 80, so the
                // child spans 80..200 around x 140. Bit 1 alone ends the child marginLeft before
                // the hole; bit 4 alone starts it marginRight after.
                final int xGravity = gravity & 1;
                final int cl;
                if (xGravity != 0 && (gravity & 4) != 0) {
                    cl = guideR.left - (cw - guideW) / 2;
                } else if (xGravity != 0) {
                    cl = guideR.left - cw - marginLeft;
                } else if ((gravity & 4) != 0) {
                    cl = guideR.left + guideW + marginRight;
                } else {
                    cl = guideR.left - (cw - guideW) / 2;
                }

                // Default gravity 2 puts the child's bottom marginTop above the hole. Both
                // vertical bits or neither put the child's top edge at the hole's middle: hole top
                // 300 and height 60 give ct 330.
                final int yGravity = gravity & 2;
                final int ct;
                if (yGravity != 0 && (gravity & 8) != 0) {
                    ct = guideR.top + guideH / 2;
                } else if (yGravity != 0) {
                    ct = guideR.top - ch - marginTop;
                } else if ((gravity & 8) != 0) {
                    ct = guideR.top + guideH + marginBottom;
                } else {
                    ct = guideR.top + guideH / 2;
                }

                child.layout(cl, ct, cl + cw, ct + ch);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured first so their sizes are known both here and in onLayout.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int childWidth = 0;
        int childHeight = 0;

        // In any non-exact mode, width is the sum of the children's widths and height is the
        // tallest child, each plus padding. With one 120x40 child and padding 8 on all sides, that
        // gives 136x56.
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child.getMeasuredHeight() > childHeight)
                    childHeight = child.getMeasuredHeight();
                childWidth += child.getMeasuredWidth();
            }
        }

        if (widthMode != MeasureSpec.EXACTLY) widthSize = childWidth + getPaddingLeft() + getPaddingRight();

        if (heightMode != MeasureSpec.EXACTLY) heightSize = childHeight + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(widthSize, heightSize);
    }

    public final void calculateGuideRect() {
        if (guideView != null) {
            int w = guideView.getMeasuredWidth();
            int h = guideView.getMeasuredHeight();
            // The target may not be measured yet. measure(0, 0) passes UNSPECIFIED specs, so the
            // target reports its natural size.
            if (w == 0 || h == 0) {
                guideView.measure(0, 0);
                w = guideView.getMeasuredWidth();
                h = guideView.getMeasuredHeight();

                // A target that still has no size leaves the previous rect unchanged.
                if (w == 0 || h == 0) {
                    LogUtils.logPrint("GuideView", "calculate W & H NONE");
                    return;
                }
            }

            LogUtils.logPrint("GuideView", "calculate W & H");
            guideView.getLocationInWindow(location);

            int left = location[0] - highlightPaddingLeft;
            // Example: target at window y 500, a 72 px status bar and top padding 10 give a top of
            // 418.
            int top = location[1] - statusBarHeight - highlightPaddingTop;
            int right = location[0] + w + highlightPaddingRight;
            int bottom = location[1] - statusBarHeight + h + highlightPaddingBottom;

            guideRect.set(left, top, right, bottom);
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        calculateGuideRect();
        final Rect guideR = guideRect;
        // Nothing to highlight, so the children draw with no mask.
        if (guideR.width() == 0) {
            super.dispatchDraw(canvas);
            return;
        }

        final int width = guideR.width(), height = guideR.height();
        // Half the shorter side, so the circle fits the rect's short dimension. A 200x80 rect gets
        // radius 40, and the hole radius is 40 minus borderWidth.
        final int outerSize = Math.min(width, height) / 2;

        final Path path = clipPath;
        path.reset();
        if (shape == 0) {
            path.addCircle(
                    guideR.left + width / 2, guideR.top + height / 2, outerSize - borderWidth, Path.Direction.CW
            );
        } else {
            path.addRoundRect(
                    new RectF(
                            guideR.left + borderWidth, guideR.top + borderWidth,
                            guideR.right - borderWidth, guideR.bottom - borderWidth
                    ),
                    5, 5, Path.Direction.CW
            );
        }
        // DIFFERENCE leaves everything except the hole drawable, so drawColor paints only the
        // mask.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawColor(maskColor);

        // The full shape is filled in the border color, but the clip still excludes the inner
        // hole, so only the ring of borderWidth shows.
        if (borderEnabled && borderWidth > 0) {
            paint.setColor(borderColor);
            if (shape == 0) {
                canvas.drawCircle(
                        guideR.left + width / 2, guideR.top + height / 2, outerSize, paint
                );
            } else {
                canvas.drawRoundRect(new RectF(guideR), 5, 5, paint);
            }
        }

        // The clip is still active here, so any part of the child that overlaps the hole is not
        // drawn.
        super.dispatchDraw(canvas);
    }

    public void setGuideView(View v, boolean fullScreen) {
        if (!fullScreen) {
            Resources res = context.getResources();
            int resId = res.getIdentifier("status_bar_height", "dimen", "android");
            // The height comes from the platform's status_bar_height dimen. If it is not found the
            // value is 0, and when fullScreen is true the previous value is kept.
            statusBarHeight = (resId > 0) ? res.getDimensionPixelSize(resId) : 0;
        }
        guideView = v;
        // Target moves or resizes then trigger a relayout. The listener is removed in
        // onDetachedFromWindow.
        v.addOnLayoutChangeListener(this);
        requestLayout();
    }

    @Override
    public void setBackgroundColor(int color) {
        maskColor = color;
        maskColorSet = true;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (background instanceof ColorDrawable) {
            maskColor = ((ColorDrawable) background).getColor();
            maskColorSet = true;
        }
    }

    /**
     * The rect is taken in window coordinates and shifted up by the status bar. If a guide view is
     * also set, calculateGuideRect overwrites this rect on the next layout or draw.
     */
    public void setGuideRect(Rect r, boolean fullScreen) {
        guideRect.set(r);
        if (!fullScreen) {
            Resources res = context.getResources();
            int resId = res.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = (resId > 0) ? res.getDimensionPixelSize(resId) : 0;
        }
        guideRect.top -= statusBarHeight;
        guideRect.bottom -= statusBarHeight;
        requestLayout();
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Any layout change of the target lays this view out again, which recomputes the hole.
        requestLayout();
        LogUtils.logPrint("GuideView", "onLayoutChange");
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (guideRect.width() > 0 && clickListener != null) {
                if (guideRect.contains((int) event.getX(), (int) event.getY())) {
                    clickListener.onClick(this);
                    // Consuming the down event keeps it from going on to this view's normal touch
                    // handling.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops any animation running on the child before the view leaves the window.
        View animateView = getChildAt(0);
        if (animateView != null) {
            animateView.clearAnimation();
        }

        if (guideView != null) {
            guideView.removeOnLayoutChangeListener(this);
        }
        super.onDetachedFromWindow();
    }
}
