/*
 * A click only asks the shared TaskManager to cancel by id; nothing else in the dialog is changed
 * here.
 */
package com.obtalin.activity;

import android.view.View;

import com.task.TaskManager;

/**
 * Cancelling the "checking email" dialog drops the pending reset-password request (task 4067).
 */
public final class CheckingEmailDialogListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        TaskManager.getInstance().cancelTask(4067);
    }
}
