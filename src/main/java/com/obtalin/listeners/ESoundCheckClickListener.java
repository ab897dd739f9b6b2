/*
 * Toggles one filter flag of the working sound setting from a checked text view whose tag holds
 * the filter's index, then updates the view and marks the setting modified.
 */
package com.obtalin.listeners;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.obtalin.fragments.AudioSettingESoundFragment;

public final class ESoundCheckClickListener implements View.OnClickListener {
    public final AudioSettingESoundFragment fragment;

    public ESoundCheckClickListener(AudioSettingESoundFragment audioSettingESoundFragment) {
        fragment = audioSettingESoundFragment;
    }

    @Override
    public final void onClick(View view) {
        Object tag = view.getTag();
        if ((view instanceof AppCompatCheckedTextView) && tag != null) {
            int index = 0;
            try {
                // A tag such as "3" selects filters[3]. A tag that is not an integer string falls
                // back to index 0, and an index outside the filters array throws.
                index = Integer.parseInt(tag.toString());
            } catch (Exception e) {
            }
            CheckedTextView checkedView = (AppCompatCheckedTextView) view;
            // The new state is the opposite of what the view shows. The view and the setting
            // change only when this differs from the stored flag.
            boolean checked = !checkedView.isChecked();
            AudioSettingESoundFragment audioSettingESoundFragment = fragment;
            if (audioSettingESoundFragment.currentSetting.filters[index] != checked) {
                audioSettingESoundFragment.currentSetting.filters[index] = checked;
                checkedView.setChecked(checked);
                audioSettingESoundFragment.markModified();
            }
        }
    }
}
