/*
 * KTV sound events: an empty marker class, an update carrying a list of sound effects, and a flag
 * that tells whether singing started or stopped, each set once at construction.
 */
package com.obtalin.event;

import com.obtalin.ktv.beans.KtvSoundEffect;

import java.util.ArrayList;
import java.util.List;

public interface KtvSound {
    class KtvSoundEffectsGet {
    }

    class KtvSoundEffectUpdate {
        public final List<KtvSoundEffect> effects;

        public KtvSoundEffectUpdate(ArrayList effects) {
            this.effects = effects;
        }
    }

    class KtvStartOrStopSing {
        public final boolean singing;

        public KtvStartOrStopSing(boolean singing) {
            this.singing = singing;
        }
    }
}
