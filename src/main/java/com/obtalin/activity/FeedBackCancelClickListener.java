/*
 * Cancels a pending feedback send on click by detaching the activity's send task, clearing its
 * HTTP client, then dismissing and forgetting the loading dialog.
 */
package com.obtalin.activity;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.http.HttpJsonClient;
import com.task.HttpJsonTask;

public final class FeedBackCancelClickListener implements View.OnClickListener {
    public final FeedBackActivity activity;

    public FeedBackCancelClickListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override
    public void onClick(View v) {
        FeedBackActivity activity = this.activity;
        HttpJsonTask task = activity.sendTask;
        // The field is cleared first, so later checks on the activity see no task in flight.
        if (task != null) {
            activity.sendTask = null;
            HttpJsonClient client = task.client;
            // Nulling the URL and zeroing the response code leave the client with no target and no
            // result.
            client.url = null;
            client.responseCode = 0;
        }
        DialogFragment loadingDialog = activity.loadingDialog;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            activity.loadingDialog = null;
        }
    }
}
