/*
 * Runs each page load as a LocalLoadTask on TaskManager, refresh from offset 0 and loadMore from
 * the current offset, and returns a TaskRequestHandle for cancelling it. Page size defaults to 16.
 */
package com.obtalin.model.datasource;

import android.os.Handler;

import com.obtalin.component.ultraptr.mvc.RequestHandle;
import com.obtalin.component.ultraptr.mvc.ResponseSender;
import com.obtalin.component.ultraptr.mvc.TaskRequestHandle;
import com.task.TaskManager;

import java.util.ArrayList;
import java.util.List;

public abstract class LocalDataSource<T> extends BaseConcatenableDataSource<T> {
    /**
     * Built with the constructing thread's Looper, so instances must be created on a thread that
     * has one, such as the main thread.
     */
    public final Handler handler = new Handler();

    public LocalDataSource() {
        super(16);
    }

    @Override
    public final RequestHandle refresh(ResponseSender<List<T>> sender) throws Exception {
        LocalLoadTask task = new LocalLoadTask(this, 0, sender);
        TaskManager.getInstance().addTask(task);
        return new TaskRequestHandle(task);
    }

    @Override
    public final RequestHandle loadMore(ResponseSender<List<T>> sender) throws Exception {
        LocalLoadTask task = new LocalLoadTask(this, this.offset, sender);
        TaskManager.getInstance().addTask(task);
        return new TaskRequestHandle(task);
    }

    public abstract ArrayList<T> queryLocal();
}
