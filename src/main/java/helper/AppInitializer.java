/*
 * Runs the default sound setup only while Aquarius.settings is null, so later calls keep any
 * settings already in place.
 */
package helper;

import com.obtalin.audio.Aquarius;

/**
 * Makes sure the shared sound settings exist before a singing screen uses them.
 */
public class AppInitializer {

    public static void init() {
        if (Aquarius.settings == null) {
            Aquarius.initDefaultSoundSettings();
        }
    }
}
