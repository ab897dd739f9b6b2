/*
 * Gives up on a crash-screen background task that has not finished. It closes the activity's
 * loading dialog and cancels the task.
 */
package com.obtalin.activity;

import android.app.Dialog;
import android.os.AsyncTask;

public final class CrashDismissRunnable implements Runnable {
    public final CrashActivity activity;
    public final AsyncTask task;

    public CrashDismissRunnable(CrashActivity activity, AsyncTask task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public final void run() {
        AsyncTask task = this.task;
        if (task.getStatus() == AsyncTask.Status.FINISHED) {
            return;
        }
        CrashActivity activity = this.activity;
        Dialog dialog = activity.loadingDialog;
        if (null != dialog) {
            dialog.dismiss();
        }
        // The field is cleared so the activity no longer holds the dismissed dialog.
        activity.loadingDialog = null;
        // Passing true allows the running worker thread to be interrupted.
        task.cancel(true);
    }
}
