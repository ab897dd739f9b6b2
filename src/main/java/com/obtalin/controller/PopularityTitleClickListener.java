/*
 * Opens the gift rank page for the controller's profile user when the popularity title is tapped.
 * Popularity data takes priority: if present, the rank opens as type 1 with the popularity level
 * and count and sendTitle. Otherwise, if wealth data is present, it opens as type 0 with the
 * wealth level, title and amount and receiveTitle. Nothing happens for a missing user, a uid of 0
 * or less, or a user with neither kind of data.
 */
package com.obtalin.controller;

import android.view.View;

import com.obtalin.family.model.UserRankTitleInfo;
import com.obtalin.model.UserInfo;

public final class PopularityTitleClickListener implements View.OnClickListener {
    public final UserInfoController controller;
    public final String sendTitle;
    public final String receiveTitle;

    public PopularityTitleClickListener(UserInfoController controller, String sendTitle, String receiveTitle) {
        this.controller = controller;
        this.sendTitle = sendTitle;
        this.receiveTitle = receiveTitle;
    }

    @Override
    public void onClick(View v) {
        UserInfoController controller = this.controller;
        UserInfo userInfo = controller.userInfo;
        if (userInfo != null && userInfo.uid > 0) {
            if (userInfo.popularity != null) {
                // Type 1 carries no wealth title, and its subtitle describes users who sent gifts
                // to this user over 90 days.
                UserInfoController.openUserGiftRank(
                        controller,
                        v.getContext(),
                        1,
                        new UserRankTitleInfo(
                                userInfo.uid,// 用户 id
                                userInfo.popularity.level,// 人气等级
                                userInfo.head,// 头像
                                userInfo.nickname,// 名称
                                null,
                                sendTitle,// 默认标题
                                userInfo.popularity.popularity,// 显示数字
                                "(展示90天內送禮給你的用戶)"));
            } else if (userInfo.wealth != null) {
                // The fallback passes the same fields as WealthTitleClickListener, but uses
                // receiveTitle as the default title.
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
                                receiveTitle,// 默认标题
                                userInfo.wealth.wealth,// 显示数字
                                "(展示90天內你送禮的用戶)"));
            }
        }
    }
}
