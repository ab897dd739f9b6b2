/*
 * Dismisses the work info controller's action dialog on click, allowing state loss so the call
 * does not fail after the activity has saved its state.
 */
package com.obtalin.controller;

import android.view.View;

public final class WorkInfoDismissClickListener implements View.OnClickListener {

    public final WorkInfoController controller;

    public WorkInfoDismissClickListener(WorkInfoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        controller.actionDialog.dismissAllowingStateLoss();
    }
}
