/*
 * Scrolls child views across the layout one at a time, like a marquee. Callers fill childViews and
 * post scrollTask. Each run takes the last queued view, adds it off the left edge and animates it
 * rightward across the screen width. When that animation ends the view is removed, and the task
 * reposts itself after spacingTime milliseconds. Detaching from the window stops the loop and
 * drops any views still on screen.
 */
package com.obtalin.component;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import java.util.LinkedList;

public class MarqueeLayout extends FrameLayout {
    /** 动画间隔时间 */
    public long spacingTime = 2000;
    /**
     * Queue of views waiting to be shown; the task takes them from the end, so the last one added
     * plays first, and the loop stops rescheduling once the queue is empty.
     */
    public final LinkedList<View> childViews = new LinkedList<>();
    public final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

    public MarqueeLayout(@NonNull Context context) {
        super(context);
    }

    public MarqueeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpacingTime(long spacingTime) {
        this.spacingTime = spacingTime;
    }

    public final Runnable scrollTask = new Runnable() {
        @Override
        public final void run() {

            // 不处理
            if (null == childViews || childViews.size() <= 0) {
                return;
            }

            Log.e("Chat", "Task is Running ");
            final View childView = childViews.removeLast();
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            // Index 0 draws the new view beneath any views that are already sliding.
            addView(childView, 0, params);

            // 设置位置在屏幕左侧
            childView.measure(0, 0);

            // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the view's natural
            // width; setting x to minus that width starts it just past the left edge.
            ViewCompat.setX(childView, -childView.getMeasuredWidth());

            //这里需要测量
            ObjectAnimator animator = ObjectAnimator.ofFloat(childView, "translationX", -childView.getMeasuredWidth(), displayMetrics.widthPixels);
            // Travel time is fixed whatever the width, so with the default 2000 ms spacing up to
            // two views can be moving at once.
            animator.setDuration(3500L);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animator) {
                }

                @Override
                public final void onAnimationEnd(Animator animator) {
                    removeView(childView);
                }

                @Override
                public final void onAnimationCancel(Animator animator) {
                }

                @Override
                public final void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();

            // The task reposts even after taking the last view; the next run then finds the queue
            // empty and returns without reposting, which ends the loop.
            postDelayed(this, spacingTime);
        }
    };

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(scrollTask);
        removeAllViews();
    }
}
