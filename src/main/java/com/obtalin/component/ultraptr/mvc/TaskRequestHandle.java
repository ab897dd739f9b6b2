/*
 * Wraps a Task so MVCHelper can cancel it through RequestHandle; the task must not be null,
 * because cancel calls it directly.
 */
package com.obtalin.component.ultraptr.mvc;

import com.task.Task;

/** Cancels a queued or running Task. */
public class TaskRequestHandle implements RequestHandle {
    private final Task task;

    public TaskRequestHandle(Task task) {
        this.task = task;
    }

    @Override
    public void cancel() {
        task.cancel();
    }
}
