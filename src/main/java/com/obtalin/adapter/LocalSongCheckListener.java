/*
 * After a row click, updates the adapter's selectedItems map to match the row's checkbox, then
 * reports the new selection to deleteChooseListener if one is set.
 */
package com.obtalin.adapter;

import android.view.View;
import android.widget.CompoundButton;

public final class LocalSongCheckListener implements android.view.View.OnClickListener {
    public final LocalSongAdapter adapter;
    public final com.obtalin.adapter.LocalSongAdapter.ViewHolder holder;
    public final int position;

    public LocalSongCheckListener(LocalSongAdapter localsongadapter, com.obtalin.adapter.LocalSongAdapter.ViewHolder viewholder, int i) {
        adapter = localsongadapter;
        holder = viewholder;
        position = i;
    }

    @Override
    public final void onClick(View view) {
        // Both locals point to the same holder checkbox, so flag and the value stored below read
        // the same checked state.
        CompoundButton checkbox = holder.checkBox;
        CompoundButton checkbox1 = holder.checkBox;
        boolean flag = checkbox.isChecked();
        LocalSongAdapter localsongadapter = adapter;
        // A position already in the map stays stored while checked and is deleted when unchecked.
        // A position not yet in the map is stored with its current state, true or false.
        if (localsongadapter.selectedItems != null && localsongadapter.selectedItems.indexOfKey(position) >= 0) {
            if (flag) {
                adapter.selectedItems.put(position, checkbox1.isChecked());
            } else {
                adapter.selectedItems.delete(position);
            }
        } else {
            localsongadapter.selectedItems.put(position, checkbox1.isChecked());
        }
        // The listener is optional; without one, the map still changes but nothing is notified.
        if (adapter.deleteChooseListener != null) {
            adapter.deleteChooseListener.onSelectionChanged(adapter.selectedItems);
        }
    }
}
