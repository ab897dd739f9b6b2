/*
 * Wraps the LinearLayoutManager layout pass in a catch for IndexOutOfBoundsException and logs it
 * as a warning, leaving that pass unfinished. Predictive item animations are also turned off.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that survives an adapter changed without a matching notify: the layout
 * pass logs the inconsistency instead of crashing, and predictive animations are off.
 */
public class LinearLayoutManagerEx extends LinearLayoutManager {
    public LinearLayoutManagerEx(Context context) {
        super(context);
    }

    public LinearLayoutManagerEx(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("LinearLayoutManagerEx", "inconsistent adapter", e);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Disables the predictive pre-layout pass, which relies on the old and new adapter
        // positions lining up.
        return false;
    }
}
