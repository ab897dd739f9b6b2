/*
 * Persists the music volume slider: each progress change, including ones set in code, stores
 * progress / 50 under RECORD_MUSIC_VOLUME and posts EventData 2012 with that value.
 */
package com.obtalin.fragments;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.obtalin.Configure;
import com.obtalin.event.EventData;

import de.greenrobot.event.EventBus;

public final class MusicVolumeListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 75 gives 1.5 and progress 50 gives 1.0, reversing the times-50
        // used when the bar is filled.
        float volume = progress / 50f;
        SharedPreferences.Editor editor = Configure.getInstance().mmkv;
        editor.putFloat("RECORD_MUSIC_VOLUME", volume);
        editor.apply();
        EventBus.getDefault().post(new EventData(2012, volume));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
