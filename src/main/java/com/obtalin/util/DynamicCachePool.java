package com.obtalin.util;

/**
 * 按大小从小到大排序的对象缓存池，适用于对象的大小会变化的复用
 */
public abstract class DynamicCachePool<T> {
    /**
     * Fixed sized node for single linked list.
     */
    public static final class Node2 {
        /**
         * The value stored on the node.
         */
        public Object value;

        /**
         * The size of value in the pool.
         */
        public int size;

        /**
         * Reference to the next node in the pool.
         */
        public Node2 next;
    }

    /**
     * The node pool shared between pools.
     */
    public static final StaticCachePool nodePool = new StaticCachePool() {
        @Override
        public final Object createInstance() {
            return new DynamicCachePool.Node2();
        }
    };

    public final Object lock = new Object();

    /**
     * The current count of the number of objects in the pool.
     */
    public transient int cachedCount = 0;

    /**
     * 创建的对象的数量
     */
    public int createdCount = 0;

    /**
     * The head reference of the linked list.
     */
    public final transient Node2 head;

    /**
     * Indicates if the pool has been disabled.
     */
    public boolean poolDisabled;

    /**
     * A circular list with a sentinel head; empty means head.next == head.
     */
    public DynamicCachePool() {
        head = new Node2();
        head.next = head;
        poolDisabled = false;
    }

    /**
     * 创建可以复用的对象
     */
    public abstract T create(int size);

    /**
     * 获取一个可复用的对象
     */
    public final T obtain(int size) {
        // This check is made outside the lock, so a clear() running at the same time may still let
        // one obtain through.
        if (poolDisabled) {
            return create(size);
        }
        synchronized (lock) {
            Node2 prevNode = head;
            Node2 entry = prevNode.next;
            while (entry != head) {
                // First fit is the best fit because the list is sorted. For example, with sizes
                // [4, 8, 16], a request for 6 gets 8.
                if (entry.size >= size) {
                    T t = (T) entry.value;
                    entry.value = null;
                    prevNode.next = entry.next;
                    nodePool.release(entry);
                    cachedCount--;
                    return t;
                }
                prevNode = entry;
                entry = entry.next;
            }
            // createdCount counts only misses made while the pool is enabled.
            createdCount++;
        }
        return create(size);
    }

    /**
     * 回收对象
     */
    public final void release(int size, Object object) {
        // 将对象加入缓存池
        if (poolDisabled) {
            return;
        }
        // Nodes are taken outside the lock from the shared nodePool.
        Node2 node = (Node2) nodePool.acquire();
        node.value = object;
        node.size = size;
        synchronized (lock) {
            Node2 prevNode = head;
            Node2 entry = prevNode.next;
            while (entry != head) {
                // New items go before the first one of equal or larger size, which keeps the
                // ascending order.
                if (entry.size >= size) {
                    break;
                }
                prevNode = entry;
                entry = entry.next;
            }
            node.next = entry;
            prevNode.next = node;
            cachedCount++;
        }
    }

    /**
     * 清空缓存池
     */
    public final void clear() {
        // Clearing also disables the pool for good. After it, obtain always creates and release
        // drops objects.
        synchronized (lock) {
            Node2 prevNode = head;
            Node2 entry = prevNode.next;
            while (entry != head) {
                if (entry.value != null) {
                    entry.value = null;
                }
                prevNode.next = entry.next;
                nodePool.release(entry);
                entry = prevNode.next;
            }
            cachedCount = 0;
            createdCount = 0;
        }
        poolDisabled = true;
    }
}
