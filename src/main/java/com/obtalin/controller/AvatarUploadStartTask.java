/*
 * Stores the shown dialog in the controller's loadingDialog. The dialog's cancel listener sets
 * uploadAborted and then cancels uploadPhotoTask, which must already exist by then.
 */
package com.obtalin.controller;

import com.obtalin.R;
import com.obtalin.util.Alert;

/**
 * Shows the wait dialog of an avatar upload; cancelling it aborts the upload.
 */
public final class AvatarUploadStartTask implements Runnable {
    public final UserInfoEditController controller;

    public AvatarUploadStartTask(UserInfoEditController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        final UserInfoEditController c = controller;
        c.loadingDialog = Alert.showLoadingDialog(c.activity, c.activity.getString(R.string.uploading), v -> {
            c.uploadAborted = true;
            c.uploadPhotoTask.cancel();
        });
    }
}
