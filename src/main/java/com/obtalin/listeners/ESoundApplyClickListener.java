/*
 * On click, copies the speed seek bar's current progress into the fragment's working setting and
 * marks the setting modified, but only when the value differs.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.fragments.AudioSettingESoundFragment;

public final class ESoundApplyClickListener implements View.OnClickListener {
    public final AudioSettingESoundFragment fragment;

    public ESoundApplyClickListener(AudioSettingESoundFragment audioSettingESoundFragment) {
        fragment = audioSettingESoundFragment;
    }

    @Override
    public final void onClick(View view) {
        AudioSettingESoundFragment audioSettingESoundFragment = fragment;
        int progress = audioSettingESoundFragment.speedSeekBar.getProgress();
        // An equal value is ignored, so repeated taps do not mark the setting modified again.
        if (audioSettingESoundFragment.currentSetting.speed != progress) {
            audioSettingESoundFragment.currentSetting.speed = progress;
            audioSettingESoundFragment.markModified();
        }
    }
}
