/*
 * A RecyclerView that reports visibility changes to one optional listener and adds the adapter's
 * item count to its toString output, so logs show how many items it held.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class DRecyclerView extends RecyclerView {
    /**
     * Single listener slot: setting a new one replaces the old one, and null turns forwarding off.
     */
    public OnVisibilityChangedListener visibilityListener;

    public DRecyclerView(@NonNull Context context) {
        super(context);
    }

    public DRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only the new visibility value is passed on, so the listener cannot tell whether this
        // view or an ancestor changed.
        if(visibilityListener != null) visibilityListener.onVisibilityChanged(visibility);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        visibilityListener = listener;
    }

    @NonNull
    @Override
    public final String toString() {
        Adapter adapter = getAdapter();
        // Without an adapter the suffix reads itemCount:null.
        return super.toString() + ",itemCount:" + (adapter == null ? "null" : adapter.getItemCount());
    }

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }
}
