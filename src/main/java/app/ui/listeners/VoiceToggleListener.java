/*
 * Mutes or unmutes room sound when a switch toggles, with checked meaning sound on. The svga
 * animation's mute follows the switch both ways. Muting sets the muted flag on the machine's sound
 * player and on the presenter's sound player and pauses the sound pool, each only when present.
 * Unmuting is handed to the presenter's setMuted(false).
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import com.obtalin.ktv.KtvLivePresenter;
import com.obtalin.ktv.KtvSoundPoolManager;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.ktv.sound.KtvMachine;
import com.obtalin.ktv.sound.KtvPresenter;
import com.obtalin.ktv.sound.KtvSoundPlayer;

public final class VoiceToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final KtvLiveFragment fragment;

    public VoiceToggleListener(KtvLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton v, boolean checked) {
        final boolean muted = !checked;
        KtvLiveFragment self = fragment;
        // svgaImageView may be null, and the animation follows the switch even when no presenter
        // is attached.
        if (self.svgaImageView != null) {
            self.svgaImageView.setMute(muted);
        }
        KtvLivePresenter pres = self.presenter;
        if (pres != null) {
            // Muting writes the flags directly, while unmuting below calls setMuted.
            if (muted) {
                KtvMachine machine = pres.machine;
                if (machine != null) {
                    KtvSoundPlayer soundPlayer = machine.soundPlayer;
                    if (soundPlayer != null) {
                        soundPlayer.muted = true;
                    }
                    KtvPresenter presenter = machine.presenter;
                    if (presenter != null) {
                        presenter.soundPlayer.muted = true;
                    }
                }
                // The sound pool is paused even when the machine is null.
                KtvSoundPoolManager spm = pres.soundPoolManager;
                if (spm != null) {
                    spm.paused = true;
                }
            } else {
                pres.setMuted(false);
            }
        }
    }
}
