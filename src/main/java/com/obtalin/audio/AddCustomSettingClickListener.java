/*
 * Handles the button that adds a custom audio setting. It counts the adapter entries whose
 * isAboveLimit() is true. At ten or more it shows a short toast and adds nothing. Otherwise it
 * appends the controller's default item, tells the adapter about the insert at the last position,
 * scrolls the list there and asks the controller to refresh.
 */
package com.obtalin.audio;

import android.view.View;
import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.model.AudioSettingInfo;
import com.obtalin.util.TipHelper;

import java.util.Iterator;
import java.util.List;

public final class AddCustomSettingClickListener implements View.OnClickListener {
    public final AudioSettingController controller;
    public AddCustomSettingClickListener(AudioSettingController controller) {
        this.controller = controller;
    }
    @Override public final void onClick(View view) {
        AudioSettingController params = controller;
        AudioSettingController.SettingAdapter adapter = params.adapter;
        int count = 0;
        Iterator iterator = adapter.dataList.iterator();
        while (iterator.hasNext()) {
            AudioSettingInfo info = (AudioSettingInfo) iterator.next();
            if (info.isAboveLimit()) {
                ++count;
            }
        }
        // Only entries passing isAboveLimit() count toward the cap, so other entries never block
        // adding. With exactly 10 counted entries the add is refused; with 9 it goes ahead.
        if (count >= 10) {
            TipHelper.showStringRes(R.string.audio_setting_custom_max_count, Toast.LENGTH_SHORT);
        } else {
            // notifyItemInserted uses size() - 1 after the add, so the new row's index is exact,
            // e.g. 4 entries become 5 and position 4 is announced.
            AudioSettingInfo item = params.getDefaultItem();
            adapter.dataList.add(item);
            adapter.notifyItemInserted(adapter.dataList.size() - 1);
            params.recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            List dataList = adapter.dataList;
            params.refresh();
        }
    }
}
