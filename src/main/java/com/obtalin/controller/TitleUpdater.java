/*
 * Redraws the profile editor's title bar from the controller's editMode. Mode 0 hides the back
 * view and shows the my_info title; modes 1 and 2 show it with the nickname or signature title.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.R;

public final class TitleUpdater implements Runnable {
    public final UserInfoEditController controller;

    public TitleUpdater(UserInfoEditController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        final UserInfoEditController controller = this.controller;
        if (controller.editMode == 0) {
            controller.titleBackView.setVisibility(View.INVISIBLE);
            controller.titleView.setText(R.string.my_info);
        } else {
            controller.titleBackView.setVisibility(View.VISIBLE);

            // Any other non-zero mode shows the back view but keeps the previous title text.
            if (controller.editMode == 1) {
                controller.titleView.setText(R.string.set_nick);
            } else if (controller.editMode == 2) {
                controller.titleView.setText(R.string.set_sign);
            }

        }
    }
}
