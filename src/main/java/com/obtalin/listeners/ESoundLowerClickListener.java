/*
 * Calls the fragment's shiftTone with -1 on each click. Any step size or limit is applied inside
 * shiftTone.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.fragments.AudioSettingESoundFragment;

public final class ESoundLowerClickListener implements View.OnClickListener {
    public final AudioSettingESoundFragment fragment;

    public ESoundLowerClickListener(AudioSettingESoundFragment audioSettingESoundFragment) {
        fragment = audioSettingESoundFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.shiftTone(-1);
    }
}
