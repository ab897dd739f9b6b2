/*
 * Holds at most one tip view in a FrameLayout, along with lists of tip items and views.
 * clearRunnable removes the shown child when it runs and records that the removal came from a
 * timeout. clearAll cancels that pending runnable unless pinned is set, removes all children and
 * empties both collections. Detaching from the window calls clearAll so the tips and queued data
 * do not outlive the view.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtalin.model.SimpleTipItemInfo;
import com.obtalin.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SingleTipLayout extends FrameLayout {

    private List<SimpleTipItemInfo> items;
    private SparseArray<View> views;
    /**
     * Set to true by clearRunnable only when it actually removed a shown tip.
     */
    private boolean removedByTimeout;
    /**
     * When true, clearAll leaves a posted clearRunnable in place.
     */
    private boolean pinned;

    public SingleTipLayout(@NonNull Context context) {
        super(context);
        initFields();
    }

    public SingleTipLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFields();
    }

    private void initFields() {
        items = new ArrayList<>();
        views = new SparseArray<>();

        Util.dp2px(getContext(), 5);
    }

    public void clearAll() {
        if (!pinned) {
            // Removes a clearRunnable posted on this view so it cannot clear a tip shown after
            // this reset.
            removeCallbacks(clearRunnable);
        }

        removeAllViews();
        if (views != null) {
            views.clear();
        }

        if (items != null) {
            items.clear();
        }
    }

    // Removes the currently shown tip, if any
    private Runnable clearRunnable = new Runnable() {
        public void run() {
            // With no child the runnable does nothing and leaves removedByTimeout unchanged.
            if (SingleTipLayout.this.getChildAt(0) != null) {
                SingleTipLayout.this.removedByTimeout = true;
                SingleTipLayout.this.removeAllViews();
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels the timeout and drops all tips and cached views.
        clearAll();
    }

    public void setSpacingTime(long time) {
    }
}
