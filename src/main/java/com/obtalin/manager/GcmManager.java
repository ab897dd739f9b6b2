package com.obtalin.manager;

/**
 * Holds the push registration token that Firebase last issued to this device.
 */
public class GcmManager {
    public static GcmManager instance;

    public String token;

    public static synchronized GcmManager getInstance() {
        if (instance == null) {
            instance = new GcmManager();
        }
        return instance;
    }
}
