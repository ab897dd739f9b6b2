/*
 * Pools byte and float arrays for reuse, each pool kept as a list guarded by its own
 * ReentrantLock. The obtain methods look for a pooled array of exactly the requested length,
 * remove and return it, and otherwise allocate a new one. The recycle methods hand an array back,
 * and release empties both pools. Reused float arrays come back zero-filled, while reused byte
 * arrays keep whatever they last held.
 */
package com.obtalin.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 缓存管理器。用于统一管理所有需要缓存的数据,包括byte、float等
 *
 */
public class ArrayPool
{
    public static ArrayPool instance = null;
    public static ArrayPool getInstance() {
        if(instance == null) {
            instance = new ArrayPool();
        }
        return instance;
    }

    public final BytesManager bytePool;

    public class BytesManager {
        public ReentrantLock lock;
        public ArrayList<byte[]> buffers;
    }

    public class ShortsManager {
    }

    public class FloatsManager {
        public ReentrantLock lock;
        public ArrayList<float[]> buffers;
    }

    public final FloatsManager floatPool;

    public ArrayPool() {

        {
            bytePool = new BytesManager();
            bytePool.buffers = new ArrayList<>();
            bytePool.lock = new ReentrantLock();
        }

        new HashMap<>();
        new ReentrantLock();

        {
            floatPool = new FloatsManager();
            floatPool.buffers = new ArrayList<>();
            floatPool.lock = new ReentrantLock();
        }
    }

    /**
     * Linear search taking the first array of equal length. Returning inside try still runs
     * finally, so the lock is released. Callers must overwrite the contents, because a reused byte
     * array is not cleared.
     */
    public final byte[] obtainBytes(int size)
    {
        final BytesManager manager = bytePool;
        final ArrayList<byte[]> buffers = manager.buffers;
        final ReentrantLock lock = manager.lock;

        lock.lock();
        try {
            for (int j = 0; j < buffers.size(); ++j){
                final byte[] buffer = buffers.get(j);
                if(buffer.length == size) {
                    return buffers.remove(j);
                }
            }

        }
        finally {
            lock.unlock();
        }

        return new byte[size];
    }

    public final float[] obtainFloats(int size)
    {
        final FloatsManager manager = floatPool;
        final ArrayList<float[]> buffers = manager.buffers;
        final ReentrantLock lock = manager.lock;

        lock.lock();
        try {
            for (int j = 0; j < buffers.size(); ++j) {
                final float[] buffer = buffers.get(j);
                if(buffer.length == size) {
                    float[] obj = buffers.remove(j);
                    // Zeroed so a reused array looks the same as a freshly allocated one.
                    Arrays.fill(obj, 0.0F);
                    return obj;
                }
            }
        }
        finally {
            lock.unlock();
        }

        return new float[size];
    }

    /**
     * An array should be recycled only once and not used afterwards. The list accepts repeats, so
     * one array recycled twice could be handed to two callers.
     */
    public final void recycleBytes(byte[] obj)
    {
        final BytesManager manager = bytePool;
        final ReentrantLock lock = manager.lock;

        if(obj == null) {
            return;
        }

        lock.lock();
        try {
            manager.buffers.add(obj);
        }
        finally {
            lock.unlock();
        }
    }

    // 释放池中缓存的全部数组
    public final void release()
    {
        // Each pool is cleared under its own lock in turn, so the two clears are not one atomic
        // step.
        bytePool.lock.lock();
        try {
            bytePool.buffers.clear();
        } finally {
            bytePool.lock.unlock();
        }
        floatPool.lock.lock();
        try {
            floatPool.buffers.clear();
        } finally {
            floatPool.lock.unlock();
        }
    }

    /**
     * Follows the same rules as recycleBytes. The array is zeroed only when it is handed out
     * again.
     */
    public final void recycleFloats(float[] obj)
    {
        final FloatsManager manager = floatPool;
        final ReentrantLock lock = manager.lock;

        if(obj == null) {
            return;
        }

        lock.lock();
        try {
            manager.buffers.add(obj);
        }
        finally {
            lock.unlock();
        }
    }

}
