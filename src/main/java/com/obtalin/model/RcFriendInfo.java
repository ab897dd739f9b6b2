/*
 * Friend entry filled from JSON through fillFromJson. Both the constructor and the toObject hook
 * use fillFromJson.
 */
package com.obtalin.model;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.template.IJsonToObject;

import org.json.JSONObject;

public class RcFriendInfo implements IJsonToObject {
    public int uid; // uid(int)用户的uid
    public String singerType; // type（string）歌手类型文字，这个文字暂定为：“好声音艺人”
    public String face; //face(string)用户的头像
    public String platformNick;//platformNick(string)用户在平台的名称
    public boolean isFan; //isFan(bool)是否已经是该成员的粉丝 true:是 false:否

    public int fansCount;//粉丝数

    public RcFriendInfo() {
    }

    public final void fillFromJson(JSONObject jsonObject) {
        uid = jsonObject.optInt("uid");
        // platformUid is read but not kept.
        jsonObject.optInt("platformUid");
        platformNick = jsonObject.optString("platformNick");
        face = jsonObject.optString("face");
        isFan = jsonObject.optBoolean("isFan");
        // The JSON key "fans" maps to fansCount.
        fansCount = jsonObject.optInt("fans");
        // When "type" is absent, the good_singer string resource is used. The fallback is loaded
        // from the application context on every call, even when the key exists, so that context
        // must be available.
        singerType = jsonObject.optString("type", AppApplication.getAvalibleContext().getString(R.string.good_singer));
    }

    @Override
    public void toObject(JSONObject jsonObject) {
        fillFromJson(jsonObject);
    }

    public RcFriendInfo(JSONObject jsonObject) {
        fillFromJson(jsonObject);
    }
}
