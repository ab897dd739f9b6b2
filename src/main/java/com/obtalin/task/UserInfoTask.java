/*
 * Task with a no-argument constructor whose initTaskType override sets taskType to 3.
 */
package com.obtalin.task;

import com.task.Task;

/**
 * 我的信息
 */
public class UserInfoTask extends Task {

    public UserInfoTask() {

    }

    @Override
    public final void initTaskType() {
        this.taskType = 3;
    }

    @Override
    public final void execute() {
        throw null;
    }
}
