/*
 * Confirm button of the unfollow dialog: asks SongDataMgr to stop following the controller's
 * userId, then dismisses cancelFocusDialog.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.manager.SongDataMgr;

public final class ConfirmCancelFollowListener implements View.OnClickListener {
    public final UserInfoController controller;

    public ConfirmCancelFollowListener(UserInfoController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        UserInfoController controller = this.controller;
        // Any exception is swallowed; if cancelFocus throws, the dismiss is skipped and the dialog
        // stays open.
        try {
            SongDataMgr.getInstance().cancelFocus(controller.userId);
            controller.cancelFocusDialog.dismissAllowingStateLoss();
        } catch (Exception ex) {

        }
    }
}
