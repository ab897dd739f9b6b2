/*
 * Dispatches the choice from the profile's bottom options menu by the option's string resource id,
 * not by its position. The options cover private chat, moving the friend to another group, editing
 * the friend's remark, unfollowing, removing from or adding to the blacklist, and filing a
 * complaint. Adding to the blacklist first asks for confirmation through an AlertDialog whose OK
 * button is BlacklistConfirmListener. An itemId that matches none of these does nothing.
 */
package com.obtalin.controller;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtalin.R;
import com.obtalin.activity.MessageFeedbackActivity;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.fragments.ContentEditFragment;
import com.obtalin.im.fragments.IMGroupMoveToFragment;
import com.obtalin.im.model.IMFriend;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.util.AppUtils;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.ResUtils;

import java.util.HashMap;

public final class UserOptionsListener implements BottomOptionsDialog.OnOptionsClickListener {
    public final UserInfoController controller;

    public UserOptionsListener(UserInfoController controller) {
        this.controller = controller;
    }

    @Override
    public void onOptionClick(int position, int itemId, String value) {
        UserInfoController controller = this.controller;
        // The group and remark options read imFriend directly, so they require the viewed user to
        // be a friend.
        IMFriend friend = controller.imFriend;
        int userId = controller.userId;

        if (itemId == R.string.private_chat) {
            IntentHelper.startChatActivity(userId, controller.userInfo.nickname);
        } else if (itemId == R.string.friend_choose_group) {
            IMGroupMoveToFragment frag = IMGroupMoveToFragment.newInstance(userId, friend.groupId);
            ActivityManager manager = ActivityManager.getInstance();
            // The group picker is laid over the content root of the top activity.
            AppUtils.addFragment(manager.getTopActivity(), android.R.id.content, frag);
        } else if (itemId == R.string.friend_set_remark) {
            // The same 12 goes into the hint text and into the newInstance call below.
            String hint = ResUtils.getFormattedString(R.string.friend_set_remark_hint, 12);
            ContentEditFragment fragment = ContentEditFragment.newInstance(0,
                    friend.getDisplayName(),
                    "",
                    hint,
                    12,
                    true,
                    controller.activity.getString(R.string.friend_set_remark),
                    controller.activity.getString(R.string.save),
                    controller.lastLoadFlag,
                    false,
                    1);

            // Setting the controller as the listener routes the editor's result back to it.
            fragment.listener = controller;
            ActivityManager manager = ActivityManager.getInstance();
            // Unlike the group picker, this fragment is placed in R.id.main_layout of the top
            // activity.
            AppUtils.addFragment(manager.getTopActivity(), R.id.main_layout, fragment);
        } else if (itemId == R.string.cancel_attention) {
            // Unfollows at once, with no confirmation, unlike the dialog path handled by
            // ConfirmCancelFollowListener.
            SongDataMgr.getInstance().cancelFocus(userId);
        } else if (itemId == R.string.blacklist_push_user_out) {
            // Removal from the blacklist is sent straight away; only adding to it asks for
            // confirmation.
            SongDataMgr mgr = controller.songDataMgr;
            String[] params = {"cmd", "blacklist.pushUserOut", "objUser",
                    String.valueOf(controller.userInfo.uid)};
            mgr.sendCommand(null, "blacklist.pushUserOut", params);
        } else if (itemId == R.string.blacklist_put_user_in) {
            AlertDialog dialog = AlertDialog.newInstance(controller.activity.getString(R.string.prompt),
                    controller.activity.getString(R.string.blacklist_hint),
                    controller.activity.getString(R.string.ok),
                    controller.activity.getString(R.string.cancel),
                    true);

            // Cancel uses DismissDialogClickListener, which receives the same dialog instance.
            dialog.setListeners(new BlacklistConfirmListener(controller, dialog), new DismissDialogClickListener(dialog));
            FragmentManager fm = controller.activity.getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, "clearDialog");
            // commitAllowingStateLoss tolerates a menu click that arrives after the activity has
            // saved its state.
            ft.commitAllowingStateLoss();
        } else if (itemId == R.string.complaints) {
            HashMap<String, Object> args = new HashMap<>();
            // The complaint target travels as a HashMap extra, which Intent accepts because
            // HashMap is Serializable.
            args.put("uid", userId);
            Context context = controller.activity;
            Intent intent = new Intent(context, MessageFeedbackActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("args", args);
            context.startActivity(intent);
        }

    }
}
