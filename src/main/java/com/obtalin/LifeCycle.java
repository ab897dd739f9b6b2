/*
 * Both maps are plain HashMaps with no locking of their own. Putting the same hash code again
 * replaces the earlier label.
 */
package com.obtalin;

import java.util.HashMap;

/**
 * Debug registries keyed by hash code: objects tracked for the whole process (listed on terminate)
 * and screens that are currently alive.
 */
public final class LifeCycle {
    public static final HashMap<Integer, String> objTrackMap = new HashMap<>();
    public static final HashMap<Integer, String> liveInstances = new HashMap<>();
}
