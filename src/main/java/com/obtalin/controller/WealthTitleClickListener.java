/*
 * Opens the gift rank page as type 0 for the controller's profile user when the wealth title is
 * tapped. It passes the wealth level, title and amount, with sendTitle as the default title.
 * Nothing happens unless the user is loaded with a positive uid and has wealth data.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.family.model.UserRankTitleInfo;
import com.obtalin.model.UserInfo;

public final class WealthTitleClickListener implements View.OnClickListener {
    public final UserInfoController controller;
    public final String sendTitle;

    public WealthTitleClickListener(UserInfoController controller, String sendTitle) {
        this.controller = controller;
        this.sendTitle = sendTitle;
    }

    @Override
    public void onClick(View v) {
        UserInfoController controller = this.controller;
        UserInfo userInfo = controller.userInfo;
        if (userInfo != null && userInfo.uid > 0 && userInfo.wealth != null) {
            // The subtitle describes users this user sent gifts to over 90 days.
            UserInfoController.openUserGiftRank(
                    controller,
                    v.getContext(),
                    0,
                    new UserRankTitleInfo(
                            userInfo.uid,// 用户 id
                            userInfo.wealth.level,// 财富等级
                            userInfo.head,// 头像
                            userInfo.nickname,// 名称
                            userInfo.wealth.title,
                            sendTitle,// 默认标题
                            userInfo.wealth.wealth,// 显示数字
                            "(展示90天內你送禮的用戶)"));
        }
    }
}
