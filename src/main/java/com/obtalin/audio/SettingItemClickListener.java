/*
 * Routes clicks on the audio-setting list to the controller. A long press on an entry whose
 * isAboveLimit() is true opens a bottom sheet with rename and delete, handled by a
 * SettingOptionsClickListener bound to that entry. A plain click selects the entry by its
 * durationMs and calls onItemSelected only when setSelectedId returns true.
 */
package com.obtalin.audio;

import android.view.View;

import com.obtalin.R;
import com.obtalin.adapter.OnRecyclerItemClickListener;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.fragments.NormalDialogFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.AudioSettingInfo;

import java.util.ArrayList;

public final class SettingItemClickListener implements OnRecyclerItemClickListener {
    public final AudioSettingController controller;
    public SettingItemClickListener(AudioSettingController controller) {
        this.controller = controller;
    }
    @Override public final boolean onItemLongClick(int position) {
        AudioSettingController params = controller;
        AudioSettingInfo audioSettingInfo = (AudioSettingInfo) params.adapter.getItem(position);
        // Entries failing isAboveLimit(), or positions with no item, get no options dialog.
        if (audioSettingInfo != null && audioSettingInfo.isAboveLimit()) {
            ArrayList<Integer> options = new ArrayList();
            options.add(R.string.audio_setting_rename);
            options.add(R.string.delete);
            NormalDialogFragment dialog = BottomOptionsDialog.newIntInstance(options, new SettingOptionsClickListener(params, audioSettingInfo));
            // The dialog is shown only while some activity is on top; otherwise it is built but
            // never shown.
            if (ActivityManager.getInstance().getTopActivity() != null)
                dialog.show(params.fragment.getChildFragmentManager(), "audio_setting_function_dialog");
        }

        // Returns true for every position, including ones where no dialog opened.
        return true;
    }

    @Override public final void onItemClick(View view, int index) {
        AudioSettingController params = controller;
        AudioSettingInfo item = (AudioSettingInfo) params.adapter.getItem(index);
        if (item != null) {
            AudioSettingController.SettingAdapter adapter = params.adapter;
            // durationMs serves as the entry's id. A click on the already selected entry may
            // return false here, in which case onItemSelected is not called.
            if (adapter.setSelectedId(item.durationMs)) {
                params.onItemSelected(item);
            }
        }

    }
}
