/*
 * Models a friend entry and builds lists of friends from a JSON array, tagging each with the group
 * id the caller supplies. The display name prefers the remark over the nickname.
 */
package com.obtalin.im.model;

import android.text.TextUtils;

import com.obtalin.model.BaseStatusInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMFriend extends BaseStatusInfo {
    public int uid;
    public String nickname;
    public String headUrl;
    public String remark;
    public String sign;
    /**
     * -100 marks a friend with no group yet; parseList overwrites it with the caller's group id.
     */
    public int groupId = -100; //不是服务器的返回，客户端增加字段


    public IMFriend(){

    }

    public final String getDisplayName(){
        // An empty or null remark falls back to the nickname, which may itself be empty.
        if (!TextUtils.isEmpty(remark)){
            return remark;
        }
        return nickname;
    }

    /**
     * Returns an empty list for a null array. An entry that is not an object, or that lacks an
     * integer uid, throws inside the try and is skipped, so the result can be shorter than the
     * array.
     */
    public static ArrayList parseList(JSONArray array,int groupId) {
        ArrayList list = new ArrayList();
        if (array == null) {
            return list;
        }
        IMFriend f;
        JSONObject json;
        final int size = array.length();
        for (int i = 0; i < size; i++) {
            f = null;
            json = array.optJSONObject(i);
            try {
                f = new IMFriend();
                f.uid = json.getInt("uid");
                f.nickname = "";
                // Tries "nickname" first and then "name", and the first non-empty value wins.
                // optString returns "" for a missing key, so if both are absent the nickname ends
                // up empty.
                String[] keys = {"nickname", "name"};
                for (String key : keys) {
                    f.nickname = json.optString(key);
                    if (!TextUtils.isEmpty(f.nickname)) {
                        break;
                    }
                }
                f.sign = json.optString("sign");
                f.headUrl = json.optString("head");
                f.remark =  json.optString("remark");
            } catch (Exception e) {
                e.printStackTrace();
                f = null;
            }
            if (f != null) {
                f.groupId = groupId;
                list.add(f);
            }
        }
        return list;
    }
}
