/*
 * Saves a new voice_move value in the shared Configure preferences and, when a presenter is
 * attached, passes the change, converted to milliseconds below, to the presenter's
 * addSoundHandlerId.
 */
package app.ui.listeners;

import android.content.SharedPreferences;

import com.obtalin.Configure;
import com.obtalin.ktv.KtvLivePresenter;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.template.OnChangedListener;

public final class VoiceMoveChangeListener implements OnChangedListener<Integer, Integer> {
    public final KtvLiveFragment fragment;

    public VoiceMoveChangeListener(KtvLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Integer oldValue, Integer newValue) {
        Configure configure = Configure.getInstance();
        int value = newValue;
        SharedPreferences.Editor editor = configure.editor;
        editor.putInt("voice_move", value);
        // apply writes asynchronously, so saving does not block the caller.
        editor.apply();
        KtvLiveFragment self = fragment;
        if (self.presenter != null) {
            // Each unit is 10 ms: moving from 20 to 35 gives (35 - 20) * 1000 / 100 = 150, and
            // moving down gives a negative value.
            int diffMs = (newValue - oldValue) * 1000 / 100;
            KtvLivePresenter pres = self.presenter;
            if (pres != null) {
                pres.addSoundHandlerId(diffMs);
            }
        }
    }
}
