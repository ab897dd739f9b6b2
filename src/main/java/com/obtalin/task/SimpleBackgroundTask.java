package com.obtalin.task;

import android.os.AsyncTask;

/**
 * 简单的后台处理任务封装
 */
public abstract class SimpleBackgroundTask<T> extends AsyncTask<Void, Void, T> {

    @Override
    public final T doInBackground(Void... params) {
        // Subclasses supply the work through computeInBackground; doInBackground is final.
        return this.computeInBackground();
    }

    public abstract T computeInBackground();

    @Override
    public final void onPostExecute(T result) {
        // This always throws a NullPointerException on the UI thread after the background work
        // finishes.
        throw null;
    }

}
