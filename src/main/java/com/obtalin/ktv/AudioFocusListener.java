/*
 * Audio focus listener whose callback ignores every focus change it receives.
 */
package com.obtalin.ktv;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public final void onAudioFocusChange(int focusChange) {
    }
}
