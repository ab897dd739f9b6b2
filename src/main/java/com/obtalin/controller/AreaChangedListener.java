/*
 * Reacts to an area picked in the area dialog: it stores the area id as a string code on the
 * controller's user info, shows the area name, uploads a partial UserInfo and patches the cached
 * own-user info.
 */
package com.obtalin.controller;

import com.database.model.Area;
import com.obtalin.fragments.AreaDialogFragment;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;

public final class AreaChangedListener implements AreaDialogFragment.OnAreaChangedListener {
    public final UserInfoEditController controller;

    public AreaChangedListener(UserInfoEditController controller) {
        this.controller = controller;
    }

    @Override
    public void onAreaChanged(Area area) {
        String code = String.valueOf(area.id);
        controller.userInfo.areaCode = code;
        controller.addressView.setText(area.name);
        // The upload object carries only areaCode and the sex copied from the controller's current
        // info.
        UserInfo newInfo = new UserInfo();
        newInfo.areaCode = code;
        newInfo.sex = controller.userInfo.sex;
        controller.uploadUserInfo(newInfo);
        UserInfo myInfo = UserInfoManager.getInstance().getMyInfo();
        // Skipped when no own-user info is cached.
        if (myInfo != null) {
            myInfo.areaCode = code;
        }
    }
}
