/*
 * Queues chunks of audio bytes for a consumer and reuses both the task objects and their byte
 * arrays. A producer calls obtainTask, which takes a task from the object pool or creates one by
 * reflection, copies the bytes into an array from ArrayPool and appends the task to a FIFO list. A
 * consumer takes tasks with pollTask and hands them back through recycleTask, which returns the
 * array to ArrayPool and the task to the object pool. The list is guarded by lock and the object
 * pool by its own lock.
 */
package com.obtalin.audio;

import com.obtalin.manager.ArrayPool;
import com.obtalin.template.ObjectPoolImpl;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class AudioTaskPool {
    public ObjectPoolImpl<AudioTask> objectPool = null;
    /**
     * FIFO of pending AudioTask objects; every read and write happens under lock.
     */
    public final ArrayList tasks = new ArrayList();
    public final ReentrantLock lock;

    public AudioTaskPool() {
        // The pool's type must be AudioTask because obtainTask creates new instances from it
        // whenever the pool is empty.
        ObjectPoolImpl impl = new ObjectPoolImpl(0);
        impl.type = null;
        impl.pool = new ArrayList();
        impl.type = AudioTask.class;
        impl.lock = new ReentrantLock();
        this.objectPool = impl;
        this.lock = new ReentrantLock();
    }

    /**
     * Drains the queue front to back and recycles each task, holding the lock throughout so
     * nothing is queued or polled mid-drain.
     */
    public final void clearTasks() {
        this.lock.lock();

        while(true) {
            if(this.tasks.size() > 0) {
                AudioTask task = (AudioTask)this.tasks.remove(0);
                this.recycleTask(task);
                continue;
            }

            this.lock.unlock();
            return;
        }
    }

    public final int size() {
        this.lock.lock();
        int size = this.tasks.size();
        this.lock.unlock();
        return size;
    }

    /**
     * Removes the oldest task, or returns null when the queue is empty; the caller then owns the
     * task and hands it back through recycleTask.
     */
    public final AudioTaskPool.AudioTask pollTask() {
        this.lock.lock();
        if(this.tasks.size() > 0) {
            AudioTaskPool.AudioTask task = (AudioTaskPool.AudioTask)this.tasks.remove(0);
            this.lock.unlock();
            return task;
        } else {
            this.lock.unlock();
            return null;
        }
    }

    public final void obtainTask(int length, byte[] data) {
        this.lock.lock();
        // The queue lock is taken before the pool lock; recycleTask, run from clearTasks while the
        // queue lock is held, takes them in the same order.
        ObjectPoolImpl<AudioTask> pool = this.objectPool;
        ReentrantLock reentrpool = pool.lock;
        reentrpool.lock();
        Object val;
        if(pool.pool.size() > 0) {
            val = pool.pool.remove(0);
            reentrpool.unlock();
        } else {
            reentrpool.unlock();
            if(pool.type != null) {
                try {
                    val =(Object) pool.type.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    val = null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    val = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    val = null;
                }
            } else {
                val = null;
            }
        }

        AudioTaskPool.AudioTask task = (AudioTaskPool.AudioTask) val;
        // A positive length copies that many bytes into an array from ArrayPool, so the caller may
        // reuse data afterwards; a zero or negative length is stored without any bytes.
        if(length > 0) {
            if(data != null && data.length > 0) {
                task.data = ArrayPool.getInstance().obtainBytes(length);
                System.arraycopy(data, 0, task.data, 0, length);
                task.length = length;
            }
        } else {
            task.length = length;
        }

        this.tasks.add(val);
        this.lock.unlock();
    }

    /**
     * Null tasks are ignored. Clearing data keeps the pooled task from pointing at an array
     * ArrayPool may hand out again.
     */
    public final void recycleTask(AudioTaskPool.AudioTask task) {
        if(task != null) {
            ArrayPool.getInstance().recycleBytes(task.data);
            task.data = null;
            if(this.objectPool != null) {
                ObjectPoolImpl<AudioTask> pool = this.objectPool;
                ReentrantLock reentrpool = pool.lock;
                reentrpool.lock();
                pool.pool.add(task);
                reentrpool.unlock();
            }
        }

    }

    public static class AudioTask {
        public byte[] data;
        public int length;
    }
}
