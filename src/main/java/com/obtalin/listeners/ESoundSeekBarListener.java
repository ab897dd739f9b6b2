/*
 * Keeps the speed label in step with the seek bar and, for changes made by the user, writes the
 * progress into the working setting as its speed.
 */
package com.obtalin.listeners;

import android.widget.SeekBar;

import com.obtalin.fragments.AudioSettingESoundFragment;

public final class ESoundSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final AudioSettingESoundFragment fragment;

    public ESoundSeekBarListener(AudioSettingESoundFragment audioSettingESoundFragment) {
        fragment = audioSettingESoundFragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label updates on every change, including setProgress calls from code, where fromUser
        // is false.
        fragment.speedValueView.setText(String.valueOf(progress));
        if (fromUser) {
            AudioSettingESoundFragment audioSettingESoundFragment = fragment;
            // Only a differing value marks the setting modified, so dragging back to the stored
            // speed does nothing.
            if (audioSettingESoundFragment.currentSetting.speed != progress) {
                audioSettingESoundFragment.currentSetting.speed = progress;
                audioSettingESoundFragment.markModified();
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
