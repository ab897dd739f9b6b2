package com.obtalin.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers keys until a time: put(key, duration) keeps the key for duration ms (its entry's
 * accessTime is the moment it ends). At most MAX_SIZE keys are kept, the least recently used go
 * first.
 */
public class TimeLruCache<K, V> {
    /**
     * Adding a 201st key drops the least recently used one.
     */
    public static final int MAX_SIZE = 200;

    public static class CacheEntry {
        public final long accessTime;

        public CacheEntry(long accessTime) {
            this.accessTime = accessTime;
        }
    }

    /**
     * The true flag orders entries by access, so reading or re-putting a key moves it to the back;
     * removeEldestEntry runs after each insert and evicts the front once the size exceeds
     * MAX_SIZE.
     */
    public final LinkedHashMap<K, CacheEntry> cache = new LinkedHashMap<K, CacheEntry>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, CacheEntry> eldest) {
            return size() > MAX_SIZE;
        }
    };

    /**
     * Putting an existing key replaces its end time.
     */
    public void put(K key, long duration) {
        cache.put(key, new CacheEntry(System.currentTimeMillis() + duration));
    }
}
