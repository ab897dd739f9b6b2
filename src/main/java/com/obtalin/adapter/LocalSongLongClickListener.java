/*
 * A long press puts the adapter into selection mode and rebinds every row through
 * notifyDataSetChanged. It then tells deleteChooseListener, in this order, that choosing is done
 * and what the current selection is.
 */
package com.obtalin.adapter;

import android.view.View;

public final class LocalSongLongClickListener implements android.view.View.OnLongClickListener {
    public final LocalSongAdapter adapter;

    public LocalSongLongClickListener(LocalSongAdapter localsongadapter) {
        adapter = localsongadapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        adapter.selectionMode = true;
        adapter.notifyDataSetChanged();
        if (adapter.deleteChooseListener != null) {
            adapter.deleteChooseListener.onDeleteChooseDone();
            adapter.deleteChooseListener.onSelectionChanged(adapter.selectedItems);
        }
        // Returning true consumes the long press, so the view's normal click does not also fire.
        return true;
    }
}
