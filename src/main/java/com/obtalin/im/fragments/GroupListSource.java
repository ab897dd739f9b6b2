/*
 * Supplies the friend-group list for IMGroupManageFragment by copying the shared IMFriendsManager
 * group list into a new ArrayList on every local query.
 */
package com.obtalin.im.fragments;

import com.obtalin.im.model.IMFriendGroup;
import com.obtalin.im.utils.IMFriendsManager;
import com.obtalin.model.datasource.LocalDataSource;

import java.util.ArrayList;

/**
 * 分组列表查询
 */
public final class GroupListSource extends LocalDataSource<IMFriendGroup> {
    @Override
    public ArrayList<IMFriendGroup> queryLocal() {
        IMFriendsManager friendsManager = IMFriendsManager.getInstance();
        return new ArrayList<>(friendsManager.friendGroups);
    }
}
