/*
 * Cancel button of the unfollow dialog: closes cancelFocusDialog and enables the follow button
 * again.
 */
package com.obtalin.controller;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final UserInfoController controller;

    public DismissClickListener(UserInfoController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        UserInfoController controller = this.controller;
        // Any exception is swallowed; if dismissing throws, attentionButton stays disabled.
        try {
            controller.cancelFocusDialog.dismissAllowingStateLoss();
            controller.attentionButton.setEnabled(true);
        } catch (Exception ignored) {
        }

    }
}
