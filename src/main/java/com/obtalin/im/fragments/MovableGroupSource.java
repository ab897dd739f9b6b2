/*
 * Builds the list of groups a friend may be moved into: each query filters the shared
 * IMFriendsManager group list into a new list, keeping groups with an id of zero or more in their
 * original order.
 */
package com.obtalin.im.fragments;

import com.obtalin.im.model.IMFriendGroup;
import com.obtalin.im.utils.IMFriendsManager;
import com.obtalin.model.datasource.LocalDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表查询
 */
public final class MovableGroupSource extends LocalDataSource<IMFriendGroup> {
    @Override
    public ArrayList<IMFriendGroup> queryLocal() {
        ArrayList<IMFriendGroup> moveTargets = new ArrayList<>();
        IMFriendsManager friendsManager = IMFriendsManager.getInstance();
        List<IMFriendGroup> friendGroups = friendsManager.friendGroups;
        for (IMFriendGroup group : friendGroups) {
            if (group.groupId >= 0) // groupId>=0 都可以放置的分组
                moveTargets.add(group);
        }
        return moveTargets;
    }
}
