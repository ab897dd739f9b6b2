/*
 * Maps the checked button of the scale radio group to a scale code and stores it in the working
 * setting, marking the setting modified only on a real change.
 */
package com.obtalin.listeners;

import android.widget.RadioGroup;

import com.obtalin.R;
import com.obtalin.fragments.AudioSettingESoundFragment;

public final class ESoundScaleCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final AudioSettingESoundFragment fragment;

    public ESoundScaleCheckListener(AudioSettingESoundFragment audioSettingESoundFragment) {
        fragment = audioSettingESoundFragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The codes are big 0, small 1 and half 2; for example, esound_scale_half yields 2. Any
        // other id leaves scale at -1, which changes nothing.
        int scale = -1;
        if (checkedId == R.id.esound_scale_big) {
            scale = 0;
        } else if (checkedId == R.id.esound_scale_small) {
            scale = 1;
        } else if (checkedId == R.id.esound_scale_half) {
            scale = 2;
        }
        if (scale != -1) {
            AudioSettingESoundFragment audioSettingESoundFragment = fragment;
            if (audioSettingESoundFragment.currentSetting.scale != scale) {
                audioSettingESoundFragment.currentSetting.scale = scale;
                audioSettingESoundFragment.markModified();
            }
        }
    }
}
