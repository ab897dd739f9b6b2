/*
 * Persists the pitch-shifting mode chosen in the radio group: sound touch is stored as 1 and
 * rubber band as 2 under RECORD_MUSIC_TONE_TYPE, and EventData 2014 is then posted.
 */
package com.obtalin.fragments;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.event.EventData;

import de.greenrobot.event.EventBus;

public final class PitchSwitchListener implements RadioGroup.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int type = -1;
        if(checkedId == R.id.pitch_switcher_sound_touch) {
            type = 1;
        } else if(checkedId == R.id.pitch_switcher_rubber_band) {
            type = 2;
        }
        // An unknown button id leaves -1 and is ignored. The write and the event happen only when
        // the type really changes, so checking the same option again posts nothing.
        if(type != -1) {
            if(Configure.getInstance().getRecordMusicToneType() != type) {
                SharedPreferences.Editor editor = Configure.getInstance().mmkv;
                editor.putInt("RECORD_MUSIC_TONE_TYPE", type);
                editor.apply();
                EventBus.getDefault().post(new EventData(2014, type));
            }
        }
    }
}
