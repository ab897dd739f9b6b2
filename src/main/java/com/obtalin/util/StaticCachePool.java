/*
 * Keeps reusable instances in a circular doubly linked list whose head node is a sentinel that
 * never holds a value. Filled nodes sit at the front, and emptied nodes are moved to the back so
 * release can reuse them. acquire takes the front instance or calls createInstance when none is
 * held. release pushes an instance onto the front, and clear drops every node, passing each held
 * instance to onRecycle. All list changes happen under the lock object.
 */
package com.obtalin.util;

/**
 * 静态对象缓存池
 */
public abstract class StaticCachePool<T> {
    public static final class Node2<DATA> {
        public Node2<DATA> prev;
        public Node2<DATA> next;
        public DATA value;
    }

    public final Node2<T> head;
    public final Object lock   = new Object();

    public StaticCachePool(){
        head = new Node2<T>();
        // A head that points to itself on both sides is the empty list.
        head.prev = head;
        head.next = head;
    }

    public void onRecycle(T instance){}
    public abstract T createInstance();

    public final T acquire() {
        T instance = null;
        synchronized (this.lock) {
            final Node2<T> head = this.head;
            final Node2<T> node = head.next;
            // A front node that is the head or holds no value means no instance is stored, because
            // filled nodes are always kept ahead of empty ones.
            if (node != head) {
                instance = node.value;
                if (instance != null) {
                    // The emptied node is unlinked from the front and relinked just before head,
                    // at the tail, where release looks for a node to reuse.
                    node.value = null;
                    final Node2<T> next = node.next;
                    next.prev = head;
                    head.next = next;
                    node.prev = head.prev;
                    node.next = head;
                    head.prev.next = node;
                    head.prev = node;
                }
            }
        }
        // createInstance runs outside the lock, so building a new instance does not hold up other
        // callers.
        if (instance == null) {
            instance = createInstance();
        }
        return instance;
    }


    public final void release(final T instance) {
        if (instance == null) {
            return;
        }

        synchronized (this.lock) {
            Node2<T> node;
            final Node2<T> head = this.head;
            // An empty tail node is reused when one exists; otherwise a new node is allocated.
            if (head.prev != head && head.prev.value == null) {
                node = head.prev;
                head.prev = node.prev;
                node.prev.next = head;
            } else {
                node = new Node2<T>();
            }
            // Inserting at the front makes acquire return the most recently released instance
            // first. No duplicate check is made, so each release adds one entry.
            node.value = instance;
            node.prev = head;
            node.next = head.next;
            head.next.prev = node;
            head.next = node;
        }
    }

    /**
     * Removes every node, empty ones included, so later releases allocate new nodes. onRecycle is
     * called while the lock is held.
     */
    public final void clear() {
        synchronized (this.lock) {
            while (true) {
                final Node2<T> head = this.head;
                final Node2<T> node = head.next;
                if (node == head) {
                    break;
                }
                final T instance = node.value;
                if (instance != null) {
                    this.onRecycle(instance);
                    node.value = null;
                }
                final Node2<T> next = node.next;
                next.prev = this.head;
                this.head.next = next;
                node.next = (node.prev = null);
            }
        }
    }



}
