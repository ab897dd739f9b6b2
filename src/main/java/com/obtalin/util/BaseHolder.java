/*
 * Base RecyclerView holder: the adapter calls bind with a position, and subclasses fill their
 * views using the helpers here, which all go through the row's context.
 */
package com.obtalin.util;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder that binds itself by position, with shortcuts to its view's resources.
 */
public abstract class BaseHolder extends RecyclerView.ViewHolder {
    public BaseHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position);

    public Context getContext() {
        return itemView.getContext();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned, not here.
        return (T) itemView.findViewById(id);
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public String formatString(int resId, Object... args) {
        // args fill the format placeholders of the string resource.
        return getContext().getString(resId, args);
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }
}
