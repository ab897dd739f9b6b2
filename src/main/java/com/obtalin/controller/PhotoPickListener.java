/*
 * Takes the photo picker's result for the profile editor, using the cropped path of the first
 * picked item. It runs ImageUtil on that file in place, then hands the path to the controller's
 * avatar size check and upload.
 */
package com.obtalin.controller;

import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;
import com.obtalin.util.ImageUtil;
import com.obtalin.util.PhotoPickerHelper;

import java.util.ArrayList;

public final class PhotoPickListener implements PhotoPickerHelper.OnPhotoPickerCompleteListener<LocalMedia> {

    public final UserInfoEditController controller;

    public PhotoPickListener(UserInfoEditController controller) {
        this.controller = controller;
    }

    @Override
    public final void onResult(ArrayList<LocalMedia> list) {
        // Only the first picked item is used; an empty list or a null first entry does nothing.
        if (list.size() > 0) {
            LocalMedia localMedia = list.get(0);
            if (localMedia != null) {
                String path = localMedia.getCutPath();
                if (!TextUtils.isEmpty(path)) {
                    // Source and target path are the same, so applyAvatarFile reads whatever this
                    // call leaves at that path.
                    ImageUtil.loadAndSaveBitmap(720, 720, path, path);
                    UserInfoEditController.applyAvatarFile(controller, path);
                }
            }
        }
    }
}
