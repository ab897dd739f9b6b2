/*
 * Persists the voice volume slider: each progress change, including ones set in code, stores
 * progress / 50 under RECORD_VOICE_VOLUME and posts EventData 2011 with that value.
 */
package com.obtalin.fragments;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.obtalin.Configure;
import com.obtalin.event.EventData;

import de.greenrobot.event.EventBus;

public final class VoiceVolumeListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 25 gives 0.5, reversing the times-50 used when the bar is filled.
        float volume = progress / 50f;
        SharedPreferences.Editor editor = Configure.getInstance().mmkv;
        editor.putFloat("RECORD_VOICE_VOLUME", volume);
        editor.apply();
        EventBus.getDefault().post(new EventData(2011, volume));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
