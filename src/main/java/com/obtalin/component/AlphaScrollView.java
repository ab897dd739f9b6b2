/*
 * onScrollChanged drives two callbacks: a title alpha proportional to scroll over effectView's
 * top, and an enter flag reported only when it changes. Both positions come from topInContent,
 * which sums getTop up the parent chain to this view, so they are offsets within the scrolled
 * content.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that fades a title in as it scrolls (alpha 0..255 over the effect view's top) and
 * tells when an "enter" view has scrolled up behind the title.
 */
public class AlphaScrollView extends ScrollView {
    private OnTitleAlphaListener titleAlphaListener;
    private View effectView;
    private View enterView;
    private View titleView;
    private OnEnterListener enterListener;
    private boolean entered;

    public AlphaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTitleAlphaListener(OnTitleAlphaListener listener) {
        titleAlphaListener = listener;
    }

    public void setEffectView(View view) {
        effectView = view;
    }

    public void setEnterView(View enterView, View titleView, OnEnterListener listener) {
        this.enterView = enterView;
        this.titleView = titleView;
        this.enterListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (titleAlphaListener != null && effectView != null) {
            // The floor of 1 avoids dividing by zero when the effect view sits at the top.
            // Example: a top of 400 and a scroll of 200 give 127; 400 or more gives 255.
            int range = Math.max(1, topInContent(effectView));
            titleAlphaListener.onTitleAlpha(Math.min(255, Math.max(0, t * 255 / range)));
        }
        if (enterListener != null && enterView != null && titleView != null) {
            // Content top minus scroll is the enter view's top on screen, compared with the
            // title's bottom in its parent's coordinates.
            boolean in = topInContent(enterView) - t < titleView.getBottom();
            // Only changes fire. entered starts false, so the first call comes when the view first
            // goes in.
            if (in != entered) {
                entered = in;
                enterListener.onEnter(in);
            }
        }
    }

    private int topInContent(View view) {
        int top = 0;
        View v = view;
        // Stops at this view. For a view outside it, the sum runs to the root.
        while (v != null && v != this) {
            top += v.getTop();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return top;
    }

    public interface OnTitleAlphaListener {
        void onTitleAlpha(int alpha);
    }

    public interface OnEnterListener {
        void onEnter(boolean in);
    }
}
