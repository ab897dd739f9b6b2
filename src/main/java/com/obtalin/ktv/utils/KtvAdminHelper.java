/*
 * Decides moderation rights in KTV rooms from two sources: medals on the acting user's profile,
 * and a room's owner and admin list. A medal of type 10 or 20 grants rights in both checks
 * regardless of room or target; otherwise canManageUser applies rank rules between the two users
 * and hasAdminRight defers to the room's isAdmin.
 */
package com.obtalin.ktv.utils;

import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.MedalInfo;
import com.obtalin.model.UserInfo;

import java.util.ArrayList;

public class KtvAdminHelper {

    public static boolean canManageUser(int roomId, int me, int user) {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfoOrRefresh(me, 0, false, true);
        if (userInfo != null) {
            ArrayList<MedalInfo> medals = userInfo.medals;
            if (medals != null && medals.size() > 0) {
                int size = medals.size();
                for (int i = 0; i < size; i++) {
                    MedalInfo medal = medals.get(i);
                    if (medal != null && (medal.type == 20 || medal.type == 10)) {
                        return true;
                    }
                }
            }
        }

        // With no qualifying medal, the target must be someone else and not the owner, and the
        // actor must be the owner or an admin acting on a non-admin. Example: owner 5, admins [7]:
        // actor 7 on user 9 is allowed, while actor 7 on user 5 or on another admin is refused. An
        // unknown room gives false.
        KtvRoomInfo roomInfo = KtvDataManager.instance.findRoom(roomId);
        if (roomInfo != null) {
            ArrayList<Integer> admins = roomInfo.adminUids;
            return me != user && user != roomInfo.ownerId && (
                    roomInfo.ownerId == me || (admins.contains(me) && !admins.contains(user))
            );
        }

        return false;
    }

    /**
     * Room admins pass without a profile lookup; otherwise the same medal check as in
     * canManageUser decides.
     */
    public static boolean hasAdminRight(int me, KtvRoomInfo room) {
        if (room != null && room.isAdmin(me)) {
            return true;
        }

        UserInfo userInfo = UserInfoManager.getInstance().getUserInfoOrRefresh(me, 0, false, true);
        if (userInfo != null) {
            ArrayList<MedalInfo> medals = userInfo.medals;
            if (medals != null && medals.size() > 0) {
                int size = medals.size();
                for (int i = 0; i < size; i++) {
                    MedalInfo medal = medals.get(i);
                    if (medal != null && (medal.type == 20 || medal.type == 10)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
