/*
 * Handles a tap on the choose-group link shown in a become-friend chat row. It looks up the friend
 * for the row's uid and shows a not-a-friend tip when none is found. Otherwise it opens the group
 * move screen in the top activity's content area, passing the friend's current group.
 */
package com.obtalin.im.adapter;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.component.simplifyspan.other.OnClickableSpanListener;
import com.obtalin.im.fragments.IMGroupMoveToFragment;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.model.IMFriend;
import com.obtalin.im.utils.IMFriendsManager;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.AppUtils;
import com.obtalin.util.TipHelper;

public final class FriendSpanClickListener implements OnClickableSpanListener {

    public final ChatInfo chatInfo;

    public FriendSpanClickListener(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
    }

    @Override
    public void onClick(TextView textView, String urlStr) {
        IMFriend friend = IMFriendsManager.getInstance().getFriend(chatInfo.uid);
        if (friend == null) {
            TipHelper.showStringRes(R.string.friend_operation_failure_not_friend,Toast.LENGTH_SHORT);
            return;
        }
        // The friend's current group id is passed so the move screen starts from the existing
        // group.
        IMGroupMoveToFragment currentFragment = IMGroupMoveToFragment.newInstance(chatInfo.uid, friend.groupId);
        androidx.fragment.app.FragmentActivity activity = ActivityManager.getInstance().getTopActivity();
        AppUtils.addFragment(activity, android.R.id.content, currentFragment);
    }
}
