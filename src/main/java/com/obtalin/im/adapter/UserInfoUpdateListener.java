/*
 * Turns user info updates into partial refreshes of a ChatListAdapter. It finds the row whose
 * recordId equals the updated user's uid and calls notifyItemChanged with the UserInfo as payload.
 * The adapter's payload bind then rewrites only that row's avatar and name. A null UserInfo or no
 * matching row leaves the list unchanged.
 */
package com.obtalin.im.adapter;

import com.obtalin.im.model.RecordListInfo;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;

import java.util.ArrayList;

public final class UserInfoUpdateListener implements UserInfoManager.OnUserInfoUpdateListener {
    public final ChatListAdapter adapter;

    public UserInfoUpdateListener(ChatListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onUserInfoUpdated(int requestUid, UserInfo userInfo) {
        if (userInfo != null) {
            // Matching uses the uid inside the UserInfo, not requestUid.
            final int uid = userInfo.uid;
            int pos = -1;
            ChatListAdapter adapter = this.adapter;
            ArrayList items = adapter.items;
            if (items != null) {
                // A linear scan that skips null rows and stops at the first match: if uid 42 sits
                // at rows 3 and 7, only row 3 is refreshed.
                for (int i = 0, size = items.size(); i < size; i++) {
                    RecordListInfo recordInfo = (RecordListInfo)items.get(i);
                    if (recordInfo != null) {
                        if (recordInfo.recordId == uid) {
                            pos = i;
                            break;
                        }
                    }
                }
            }
            if (pos != -1) {
                adapter.notifyItemChanged(pos, userInfo);
            }
        }
    }
}
