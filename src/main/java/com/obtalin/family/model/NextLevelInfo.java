/*
 * Holds what the next level needs. jsonToObject fills it from JSON, and toJsonString turns it back
 * into JSON through the shared Gson instance.
 */
package com.obtalin.family.model;

import com.obtalin.family.net.utils.IJsonFormat;
import com.utils.GsonTools;
import com.utils.IKeepClazz;

import org.json.JSONObject;

/**
 * 下阶段信息
 */
public class NextLevelInfo implements IJsonFormat, IKeepClazz {

    /**
     * 下一级
     */
    public int nextLevel;
    /**
     * 到达下一级需要金币
     */
    public int nextCoinUp;
    /**
     * 到达下一级需要收益
     */
    public int nextDiamondUp;
    /**
     * 到达下一级的头衔称号
     */
    public String nextTitle;

    /**
     * A null obj is ignored and leaves every field as it was. Otherwise each key is read with an
     * opt getter, so missing keys give defaults.
     */
    public void jsonToObject(JSONObject obj) {
        if (obj != null) {
            nextLevel = obj.optInt("nextLevel");
            nextCoinUp = obj.optInt("nextCoinUp");
            nextDiamondUp = obj.optInt("nextDiamondUp");
            nextTitle = obj.optString("nextTitle");
        }
    }

    public String toJsonString() {
        return GsonTools.gson.toJson(this);
    }
}
