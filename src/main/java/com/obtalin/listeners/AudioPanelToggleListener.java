/*
 * Toggles the song edit screen's sliding audio panel. The activity's canSave flag is used as the
 * panel's open state, and the fragment's move button arrow is switched to match.
 */
package com.obtalin.listeners;

import android.view.View;

import com.obtalin.R;
import com.obtalin.activity.SongEditActivity;
import com.obtalin.component.slidingup.SlidingUpPanelLayout;
import com.obtalin.fragments.AudioSettingFragment;

public final class AudioPanelToggleListener implements View.OnClickListener {
    public final AudioSettingFragment fragment;

    public AudioPanelToggleListener(AudioSettingFragment audioSettingFragment) {
        fragment = audioSettingFragment;
    }

    @Override
    public final void onClick(View view) {
        AudioSettingFragment audioSettingFragment = fragment;
        SongEditActivity songEditActivity = (SongEditActivity) audioSettingFragment.getActivity();
        if (songEditActivity != null) {
            // When canSave is true the panel is treated as open, so the flag is cleared, the panel
            // collapses and the up arrow is shown.
            if (songEditActivity.canSave) {
                if (songEditActivity.canSave) {
                    songEditActivity.canSave = false;
                    songEditActivity.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                audioSettingFragment.moveButton.setImageResource(R.drawable.arrow_move_up);
                return;
            }
            // Otherwise the flag is set, the panel expands and the down arrow is shown. A null
            // activity, as for a detached fragment, does nothing.
            if (!songEditActivity.canSave) {
                songEditActivity.canSave = true;
                songEditActivity.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
            audioSettingFragment.moveButton.setImageResource(R.drawable.arrow_move_down);
        }
    }
}
