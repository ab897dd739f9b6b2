/*
 * A FrameLayout the user can drag around inside its parent. onInterceptTouchEvent lets taps reach
 * the children but takes the gesture once the finger moves past the touch slop. onTouchEvent then
 * anchors the drag on the first move and moves the view with setX/setY on later moves, clamped to
 * bounds worked out at drag start. It ends the drag on up. A border stroke, configured by
 * attributes, is drawn only while dragging.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.obtalin.R;
import com.utils.LogUtils;

/**
 * 可拖拽移动的 FrameLayout
 */
public class DraggableFrameLayout extends FrameLayout {
    public final int touchSlop;
    public final Paint borderPaint;

    /**
     * True from the first handled ACTION_MOVE until ACTION_UP; it switches the border on and tells
     * onTouchEvent whether to anchor or to move.
     */
    public boolean dragging = false;
    public float downRawX, downRawY;

    /**
     * Bounds for setX/setY, computed when a drag starts. The view may go off the parent by up to
     * its own size, less the margin. For example, with childWidth 100 and marginLeft 10, minX is
     * -90, leaving 10px visible.
     */
    public int minX, maxX, minY, maxY;
    public float startX, startY;
    public float touchDownRawX, touchDownRawY;

    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;

    public DraggableFrameLayout(Context context) {
        this(context, null);
    }

    public DraggableFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        int borderColor = 0;
        int borderWidth = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DraggableFrameLayout, defStyle, 0);
            // Fixed indexes into the DraggableFrameLayout styleable array; every absent attribute
            // reads as 0.
            marginLeft = a.getDimensionPixelSize(3, 0);
            marginTop = a.getDimensionPixelSize(5, 0);
            marginRight = a.getDimensionPixelSize(4, 0);
            marginBottom = a.getDimensionPixelSize(2, 0);
            borderColor = a.getColor(0, 0);
            borderWidth = a.getDimensionPixelSize(1, 0);
            a.recycle();
        }

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        // With no border width, onDraw is skipped entirely, since it only draws the border.
        setWillNotDraw(borderWidth <= 0);
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        if (dragging) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                dragging = false;
                // Returning false on down leaves the down event with the children, so taps on them
                // still work.
                return false;
            case MotionEvent.ACTION_MOVE:
                float xDiff = ev.getRawX() - downRawX;
                float yDiff = ev.getRawY() - downRawY;
                // Straight-line distance: with a slop of 8, a move of 6px right and 6px down
                // measures about 8.5 and starts the drag.
                if (Math.sqrt(yDiff * yDiff + xDiff * xDiff) >= touchSlop) {
                    return true;
                }
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // The first move here only records anchors and bounds and does not move the view,
                // so position math starts from this event's raw coordinates.
                if (!dragging) {
                    LogUtils.logPrint("DraggableFrameLayout", "drag begin");
                    dragging = true;

                    // 记录控件当前位置
                    startX = getX();
                    startY = getY();

                    touchDownRawX = event.getRawX();
                    touchDownRawY = event.getRawY();

                    View parent = (View) getParent();
                    // Without a parent, the bounds keep their previous values, which start at 0.
                    if (parent != null) {
                        int parentWidth = parent.getWidth();
                        int parentHeight = parent.getHeight();
                        int childWidth = getWidth();
                        int childHeight = getHeight();

                        // 左右边界
                        minX = -(childWidth - marginLeft);
                        // Example: a parent width of 400 and a marginRight of 10 give maxX 390, so
                        // 10px of the view stays inside on the right.
                        maxX = parentWidth - marginRight;

                        // 上下边界
                        minY = -(childHeight - marginTop);
                        maxY = parentHeight - marginBottom;
                    }

                    invalidate();
                    return true;
                }
                float moveX = event.getRawX(), moveY = event.getRawY();
                // The new position is the start position plus the raw finger travel; raw
                // coordinates stay valid while the view itself moves. Example: startX 50, down at
                // raw 200 and now at raw 120 give -30, which is kept if minX is -90.
                float deltaX = startX + moveX - touchDownRawX;
                if (deltaX < minX) {
                    deltaX = minX;
                } else if (deltaX > maxX) {
                    deltaX = maxX;
                }
                setX(deltaX);

                float deltaY = startY + moveY - touchDownRawY;
                if (deltaY < minY) {
                    deltaY = minY;
                } else if (deltaY > maxY) {
                    deltaY = maxY;
                }
                setY(deltaY);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    LogUtils.logPrint("DraggableFrameLayout", "drag end");
                }
                dragging = false;
                // Redraw so the border disappears.
                invalidate();
                return true;
            default:
                break;
        }

        // Returning true for every action also claims ACTION_DOWN when no child does, so later
        // moves come straight here.
        return true;
    }
}
