/*
 * Runnable that shows the uploading progress dialog for a user info edit and stores it on the
 * controller. The dialog's click listener marks the upload as aborted, cancels the running
 * UploadPhotoTask both by state and by closing its HTTP connection, and closes the dialog.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.R;
import com.obtalin.task.UploadPhotoTask;
import com.obtalin.util.Alert;
import com.task.Task;

import java.net.HttpURLConnection;

public final class UploadDialogRunnable implements Runnable {
    public final UserInfoEditController controller;

    public UploadDialogRunnable(UserInfoEditController controller) {
        this.controller = controller;
    }

    @Override 
    public void run() {
        UserInfoEditController controller = this.controller;
        controller.loadingDialog = Alert.showLoadingDialog(
                controller.activity, 
                controller.activity.getString(R.string.uploading), 

                new View.OnClickListener() {

                    @Override 
                    public void onClick(View v) {
                        UserInfoEditController controller = UploadDialogRunnable.this.controller;
                        // Set first, so the abort is recorded even when no task is running.
                        controller.uploadAborted = true;

                        UploadPhotoTask task = controller.uploadPhotoTask;
                        if (task != null) {
                            // The cancelled state alone does not stop a blocked request;
                            // disconnecting closes the connection, so the task's pending stream
                            // calls can fail at once.
                            task.state = Task.STATE_CANCELLED;
                            try {
                                HttpURLConnection connection = task.connection;
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (controller.loadingDialog != null) {
                            controller.loadingDialog.dismissAllowingStateLoss();
                        }
                        // Cleared in every case, so a later check finds no dialog.
                        controller.loadingDialog = null;
                    }
                });
    }
}
