/*
 * Implements the toObject JSON hook, but every value it reads is discarded, so an instance holds
 * no data after parsing.
 */
package com.obtalin.model;

import com.obtalin.template.IJsonToObject;

import org.json.JSONObject;

public class NearByPersonInfo implements IJsonToObject {

    public NearByPersonInfo() {
    }

    @Override
    public void toObject(JSONObject jsonObject) {
        jsonObject.optString("sign"); // 个性签名
        jsonObject.optInt("uid"); // 用户uid
        jsonObject.optLong("birthday"); // 生日timstamp
        jsonObject.optInt("sex"); // 性别0男，1女
        jsonObject.optInt("distance"); // 距离单位：米
        jsonObject.optLong("time"); // 签到时间
        jsonObject.optInt("areaCode"); // 地区码
        jsonObject.optString("nickname"); // 用户昵称
        jsonObject.optString("head"); // 用户头像
    }

    /**
     * Delegates to toObject; a null jsonObject throws a NullPointerException on the first read.
     */
    public NearByPersonInfo(JSONObject jsonObject) {
        toObject(jsonObject);
    }
}
