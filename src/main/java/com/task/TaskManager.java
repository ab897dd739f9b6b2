/*
 * Runs Task objects on a fixed pool of four threads. It keeps the latest task of each nonzero
 * taskType in a map guarded by this manager. addTask marks the task running, records it and queues
 * a wrapper that skips cancelled tasks, logs exceptions and marks the task done. cancelTask drops
 * the entry and flags the task, which a queued task sees before it starts.
 */
package com.task;

import android.util.SparseArray;

import com.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a small thread pool. The latest task of each taskType is kept in tasks (guarded by
 * this manager), so it can be looked up or cancelled by its type.
 */
public class TaskManager {
    private static TaskManager instance;

    public final ExecutorService executor = Executors.newFixedThreadPool(4);
    public final SparseArray<Task> tasks = new SparseArray<>();

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * State is set before queueing, so a cancel that lands while the task waits in the pool queue
     * is seen by the wrapper. A second task of the same type replaces the first in the map, but
     * the first still runs. Entries stay after the task ends until cancelTask removes them.
     */
    public void addTask(final Task task) {
        synchronized (this) {
            task.state = Task.STATE_RUNNING;
            if (task.taskType != 0) {
                tasks.put(task.taskType, task);
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (task.isTaskCancel()) {
                    return;
                }
                try {
                    task.run();
                } catch (Exception e) {
                    // Exceptions are logged, not rethrown, so the wrapper ends normally. Errors
                    // are not caught here.
                    LogUtils.logErrorWithStack("TaskManager", e, "task %d failed", task.taskType);
                } finally {
                    // A task cancelled while running keeps state 3 instead of being marked done.
                    if (!task.isTaskCancel()) {
                        task.state = Task.STATE_DONE;
                    }
                }
            }
        });
    }

    public void add(Task task) {
        addTask(task);
    }

    public void addTaskLast(Task task) {
        addTask(task);
    }

    /**
     * Plain runnables bypass the map, the state and the cancel check.
     */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /** Cancels and forgets the task kept for taskType. */
    public void cancelTask(int taskType) {
        Task task;
        synchronized (this) {
            task = tasks.get(taskType);
            tasks.remove(taskType);
        }
        // The task is cancelled outside the lock. An unknown type does nothing, and a task that
        // already finished still ends up with state 3.
        if (task != null) {
            task.cancel();
        }
    }

    public void cancel(int taskType) {
        cancelTask(taskType);
    }

    public void stop(int taskType) {
        cancelTask(taskType);
    }

    public void removeTask(int taskType) {
        cancelTask(taskType);
    }
}
