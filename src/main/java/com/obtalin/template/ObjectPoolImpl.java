package com.obtalin.template;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

//对象池
public class ObjectPoolImpl<T> {

    public ArrayList pool;
    public Class<?> type;
    public ReentrantLock lock;

    // this constructor is not usable; it always throws
    public ObjectPoolImpl() {
        // Throws a NullPointerException on every call, so only the int constructor can create a
        // pool.
        throw null;
    }

    public ObjectPoolImpl(int i) {
    }
}
