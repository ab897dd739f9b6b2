/*
 * Abandons a registration in progress. It clears the controller's busy flag, cancels the queued
 * request, closes the loading dialog, shows a cancel message and records the cancel.
 */
package com.obtalin.activity;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.obtalin.R;
import com.obtalin.controller.RegisterController;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.util.TipHelper;
import com.task.TaskManager;

public final class RegisterCancelClickListener implements View.OnClickListener{
    public final RegisterActivity activity;

    public RegisterCancelClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        RegisterController controller = this.activity.registerController;
        // Cleared first, so the controller no longer marks a registration as in progress.
        controller.registering = false;
        // Drops the pending register request
        TaskManager.getInstance().cancelTask(4066);
        // The dialog, tip and tracking use the controller's activity, not this listener's. When
        // the controller holds none, all three are skipped.
        RegisterActivity registerActivity = controller.activity;
        if (registerActivity != null) {
            DialogFragment dialog = registerActivity.loadingDialog;
            if (dialog != null) {
                // Allowing state loss lets the dismissal go ahead even after the activity has
                // saved its state.
                dialog.dismissAllowingStateLoss();
                registerActivity.loadingDialog = null;
            }
            TipHelper.showTip(R.string.register_cancel, Toast.LENGTH_LONG);
            NewUserTracker.trackRegisterCancel();
        }
    }
}
