/*
 * Maps the first two rows of the avatar bottom-options dialog to photo actions, passing the
 * controller's activity and photo listener to PhotoPickerHelper.
 */
package com.obtalin.controller;

import com.obtalin.activity.UserInfoEditActivity;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.util.PhotoPickerHelper;

public final class AvatarOptionsClickListener implements BottomOptionsDialog.OnOptionsClickListener {
    public final UserInfoEditController controller;

    public AvatarOptionsClickListener(UserInfoEditController controller) {
        this.controller = controller;
    }

    @Override 
    public void onOptionClick(int index, int id, String text) {
        UserInfoEditController controller = this.controller;
        PhotoPickListener listener = controller.photoListener;
        UserInfoEditActivity activity = controller.activity;
        // Index 0 takes a new photo with cropping and index 1 picks an existing image with
        // cropping; any other index does nothing.
        if (index == 0) {
            PhotoPickerHelper.takePhotoCropped(activity, listener);
        } else if (index == 1) {
            PhotoPickerHelper.pickCroppedImage(activity, listener);
        }
    }
}
