/*
 * Hands out one ReentrantReadWriteLock per string key from a static map.
 */
package com.utils;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * One read/write lock per key, so work on the same key (a file path) runs one at a time.
 */
public class LockFactory {
    private static final HashMap<String, ReentrantReadWriteLock> locks = new HashMap<>();

    /**
     * Synchronized, so two first callers with the same key share one lock. Entries are never
     * removed, so a key keeps its lock for as long as the class is loaded.
     */
    public static synchronized ReentrantReadWriteLock getLock(String key) {
        ReentrantReadWriteLock lock = locks.get(key);
        if (lock == null) {
            lock = new ReentrantReadWriteLock();
            locks.put(key, lock);
        }
        return lock;
    }
}
