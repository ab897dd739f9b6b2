package com.obtalin;

public class AppFontManager {

    /**
     * Read once when the singleton is built; the font screen's OK sets it along with the stored
     * scale.
     */
    public float savedTextScale = Configure.getInstance().prefs.getFloat("CONFIG_TEXT_SCALE", 1.0f);

    public static AppFontManager instance;
    /**
     * Lazy and unsynchronized, so two threads racing here could each build an instance.
     */
    public static AppFontManager getInstance() {
        if (instance == null) {
            instance = new AppFontManager();
        }
        return instance;
    }

    public float textScale = 0.0f;
}
