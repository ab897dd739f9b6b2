/*
 * Models one piece of background work whose volatile state is shared by the pool thread running it
 * and any thread cancelling it. run calls execute, which calls doTask, which calls
 * runInBackground, so a subclass puts its work in whichever hook it overrides, and overriding a
 * higher hook skips the lower ones. Cancelling only sets the state, so long work stops early only
 * if it polls isTaskCancel.
 */
package com.task;

/**
 * A unit of background work run by TaskManager. The work goes in one of the hooks (execute,
 * doTask, runInBackground). taskType is the key TaskManager finds and cancels the task by.
 * state: 0 new, 1 queued or running, 2 done, 3 cancelled.
 */
public class Task implements Runnable {
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_CANCELLED = 3;

    public int taskType;
    public volatile int state;

    public Task() {
        initTaskType();
    }

    public Task(int taskType) {
        this.taskType = taskType;
        // initTaskType runs after the given taskType is stored, so an override can replace it. It
        // runs during construction, before the subclass's own field initializers.
        initTaskType();
    }

    /** Lets a subclass set its own taskType. */
    public void initTaskType() {
    }

    @Override
    public void run() {
        execute();
    }

    public void execute() {
        doTask();
    }

    public void doTask() {
        runInBackground();
    }

    public void runInBackground() {
    }

    public void cancel() {
        state = STATE_CANCELLED;
    }

    public final boolean isTaskCancel() {
        return state == STATE_CANCELLED;
    }

    public final boolean isCancelled() {
        return isTaskCancel();
    }

    public final boolean isCanceled() {
        return isTaskCancel();
    }
}
