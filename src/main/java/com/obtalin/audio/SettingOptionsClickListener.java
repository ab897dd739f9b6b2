/*
 * Carries out the option picked from an entry's bottom sheet. Rename opens an input dialog
 * prefilled with the current title; a non-empty name is written to the entry, its row is redrawn
 * and the controller refreshes. Delete removes the entry by its durationMs id; if it was the
 * selected entry, the first remaining entry becomes selected, and then the controller refreshes.
 */
package com.obtalin.audio;

import android.text.TextUtils;
import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.dialog.InputDialog;
import com.obtalin.model.AudioSettingInfo;
import com.obtalin.util.ResUtils;
import com.obtalin.util.TipHelper;

import java.util.List;

public final class SettingOptionsClickListener implements BottomOptionsDialog.OnOptionsClickListener {
    public final AudioSettingController controller;
    public final AudioSettingInfo info;

    public SettingOptionsClickListener(AudioSettingController controller, AudioSettingInfo info) {
        this.controller = controller;
        this.info = info;
    }

    @Override
    public final void onOptionClick(int index, int option, String text) {
        AudioSettingController.SettingAdapter adapter = controller.adapter;
        if (option == R.string.audio_setting_rename) {
            // The prefilled text is info.title, so confirming without edits keeps the same name.
            InputDialog.newInstance(ResUtils.getString(R.string.audio_setting_rename), ResUtils.getString(R.string.audio_setting_rename_hint), info.title, 5, new InputDialog.Listener() {
                @Override
                public final boolean onConfirm(String name) {
                    SettingOptionsClickListener params = SettingOptionsClickListener.this;
                    AudioSettingController params1 = params.controller;
                    // An empty name shows a toast and returns false, and the title is left as it
                    // was.
                    if (TextUtils.isEmpty(name)) {
                        TipHelper.showStringRes(R.string.input_empty, Toast.LENGTH_SHORT);
                        return false;
                    } else {
                        AudioSettingInfo obj = params.info;
                        obj.title = name;
                        AudioSettingController.SettingAdapter adapter = params1.adapter;

                        // indexOfId returns -1 when the entry is no longer listed. The title still
                        // changes and refresh still runs, but no row is redrawn.
                        int pos = adapter.indexOfId(obj.durationMs);
                        if (pos != -1) {
                            params1.adapter.notifyItemChanged(pos);
                        }

                        List dataList = params1.adapter.dataList;
                        params1.refresh();
                        return true;
                    }
                }
            }).show(controller.fragment.getChildFragmentManager(), "audio_setting_rename_dialog");
        } else if (option == R.string.delete) {
            // The selection is read before removal, so the check below can still tell whether the
            // deleted entry was the selected one.
            AudioSettingInfo selectItem = controller.getSelectedItem();

            // If the entry is not found, nothing is removed and refresh is skipped.
            int pos = adapter.indexOfId(info.durationMs);
            if (pos != -1) {
                adapter.removeItem(pos);
                if (selectItem.durationMs == info.durationMs) {
                    // Selection falls back to position 0 after the removal, e.g. deleting the
                    // selected third entry selects the first.
                    AudioSettingInfo item = (AudioSettingInfo)adapter.getItem(0);
                    if (adapter.setSelectedId(item.durationMs)) {
                        controller.onItemSelected(item);
                    }
                }

                List dataList = adapter.dataList;
                controller.refresh();
            }
        }
    }
}
