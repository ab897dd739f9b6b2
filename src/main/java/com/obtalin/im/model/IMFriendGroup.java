/*
 * Parses a friend group from JSON. A missing or non-integer "group" field yields null rather than
 * a partly filled group.
 */
package com.obtalin.im.model;

import org.json.JSONObject;

public class IMFriendGroup {
    public int groupId;
    public String name;
    public boolean isDefault;

    /**
     * isDefault is not set here and stays false.
     */
    public static IMFriendGroup parse(JSONObject json) {
        IMFriendGroup group = null;
        try {
            group = new IMFriendGroup();
            group.groupId = json.getInt("group");
            group.name = json.optString("name");
            json.optInt("users");
        } catch (Exception e) {
            e.printStackTrace();
            group = null;
        }
        return group;
    }
}
