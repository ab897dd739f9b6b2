/*
 * Passes UserInfoManager update callbacks on to one UserInfoController. Updates for other user ids
 * are ignored, and a null UserInfo for the viewed id means the fetch failed and shows a toast. A
 * non-null one is stored in the controller's userInfo field, bound through bindUserInfo, and then
 * used to fill the gift list and the title list.
 */
package com.obtalin.controller;

import android.view.View;
import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.family.model.UserRankTitleInfo;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.model.UserTitle;
import com.obtalin.model.gson.GiftInfo;
import com.obtalin.util.TipHelper;
import com.utils.FinityItemLayout;

import java.util.ArrayList;
import java.util.List;

public final class UserInfoUpdateHandler implements UserInfoManager.OnUserInfoUpdateListener {
    public final UserInfoController controller;

    public UserInfoUpdateHandler(UserInfoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onUserInfoUpdated(int updateUserInfoId, UserInfo userInfo) {
        UserInfoController c = controller;

        int userId = c.userId;
        // A null result is reported only when it concerns the viewed profile.
        if (userInfo == null) {
            if (userId == updateUserInfoId) {
                TipHelper.showStringRes(R.string.get_user_info_failed, Toast.LENGTH_SHORT);
            }
        } else if (c.activity != null && updateUserInfoId == userId) {
            // The field is assigned before binding because bindUserInfo reads the controller's
            // userInfo field for the charm level icon.
            c.userInfo = userInfo;
            c.bindUserInfo(c.userInfo);
            ArrayList<GiftInfo> gifts = c.userInfo.gifts;
            // An empty or missing gift or title list leaves the earlier content and visibility in
            // place; the title recycler is never hidden here.
            if (gifts != null && gifts.size() > 0) {
                FinityItemLayout layout = c.giftLayout;
                if (layout != null) {
                    layout.setDataSource(false, c.userInfo.gifts, c.giftCell);
                }
            }

            List<UserTitle> userTitles = c.userInfo.userTitles;
            if (userTitles != null && userTitles.size() > 0) {
                c.titleAdapter.replaceData(c.userInfo.userTitles);
                c.titleRecycler.setVisibility(View.VISIBLE);
            }
        }
    }
}
