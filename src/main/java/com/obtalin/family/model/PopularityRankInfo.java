/*
 * One row of a popularity ranking: filled from JSON by jsonToObject, written back through Gson,
 * and parcelled in the order uid, nick, value, level, title. The IRankInfo getters map the fields
 * onto the shared rank shape: id is uid, name is nick, total is value and content is title. These
 * are the same getters WealthRankInfo implements, so both can be read through IRankInfo.
 */
package com.obtalin.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtalin.family.net.utils.IJsonFormat;
import com.obtalin.util.ImageUtil;
import com.utils.GsonTools;
import com.utils.IKeepClazz;

import org.json.JSONObject;

/**
 * 人气排行信息
 */
public class PopularityRankInfo implements Parcelable, IJsonFormat, IRankInfo, IKeepClazz {

    /**
     * uid
     */
    public int uid;
    /**
     * 用户昵称
     */
    public String nick;
    /**
     * 人气值
     */
    public int value;
    /**
     * 人气等级
     */
    public int level;
    /**
     * 当前人气等级的称号(头衔)
     */
    public String title;

    public PopularityRankInfo() {
    }

    /**
     * Used by CREATOR, so it must read in the order writeToParcel writes.
     */
    public PopularityRankInfo(Parcel source) {
        uid = source.readInt();
        nick = source.readString();
        value = source.readInt();
        level = source.readInt();
        title = source.readString();
    }

    @Override
    public int getId() {
        return uid;
    }

    @Override
    public String getContent() {
        return title;
    }

    @Override
    public int getTotal() {
        return value;
    }

    @Override
    public int getLevel() {
        return level;
    }

    /**
     * No avatar is stored or parcelled. Each call derives the URL from uid through ImageUtil.
     */
    @Override
    public String getAvatar() {
        return ImageUtil.getUserImageUrl(uid);
    }

    @Override
    public String getName() {
        return nick;
    }

    /**
     * level and title come from the prefixed keys "popularityLevel" and "popularityTitle", while
     * value uses the plain key "value". obj must not be null.
     */
    public void jsonToObject(JSONObject obj) {
        uid = obj.optInt("uid");
        nick = obj.optString("nick");
        value = obj.optInt("value");
        level = obj.optInt("popularityLevel");
        title = obj.optString("popularityTitle");
    }

    public String toJsonString() {
        return GsonTools.gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(nick);
        dest.writeInt(value);
        dest.writeInt(level);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<PopularityRankInfo> CREATOR
            = new Parcelable.Creator<PopularityRankInfo>() {

        @Override
        public PopularityRankInfo createFromParcel(Parcel source) {
            return new PopularityRankInfo(source);
        }

        @Override
        public PopularityRankInfo[] newArray(int size) {
            return new PopularityRankInfo[size];
        }
    };
}
