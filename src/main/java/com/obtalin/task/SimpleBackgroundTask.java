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
    public void onPostExecute(T result) {
        // Subclasses override this to take the result on the UI thread.
        super.onPostExecute(result);
    }

}
