/*
 * Confirm-button handler: it closes and clears the adapter's open dialog, then queues the stored
 * ChatInfo for sending through the ChatMsgHelper singleton.
 */
package com.obtalin.im.fragments;

import android.view.View;

import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.utils.ChatMsgHelper;

public final class ForwardClickListener implements View.OnClickListener {
    public final ChatInfo chatInfo;
    public final IMFriendsFragment.FriendsAdapter holder;

    public ForwardClickListener(IMFriendsFragment.FriendsAdapter adapter, ChatInfo info) {
        chatInfo = info;
        holder = adapter;
    }

    @Override
    public void onClick(View v) {
        IMFriendsFragment.FriendsAdapter adapter = holder;
        if (adapter.dialog != null) {
            adapter.dialog.dismiss();
            adapter.dialog = null;
        }
        // The send is queued whether or not a dialog was still open.
        ChatMsgHelper.instance.enqueueSend(chatInfo, true);
    }
}
