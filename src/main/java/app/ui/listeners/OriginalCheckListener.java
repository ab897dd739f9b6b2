/*
 * Saves the switch's state under ktv_play_original each time it changes; nothing else happens
 * here.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import com.obtalin.Configure;
import com.tencent.mmkv.MMKV;

/**
 * Keeps whether KTV songs are sung over the original vocals.
 */
public final class OriginalCheckListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        MMKV prefs = Configure.getInstance().prefs;
        prefs.putBoolean("ktv_play_original", checked);
        prefs.apply();
    }
}
