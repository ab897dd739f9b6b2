/*
 * Holds a user's popularity level: filled from JSON, written to JSON through Gson, and parcelled
 * through a constructor that reads popularity, level, up, title and pic in the order writeToParcel
 * writes them. It also serves the IRankInfo view. There only getLevel and getTotal carry data, and
 * getTotal returns up rather than popularity.
 */
package com.obtalin.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtalin.family.net.utils.IJsonFormat;
import com.utils.GsonTools;
import com.utils.IKeepClazz;

import org.json.JSONObject;

public class PopularityInfo implements IJsonFormat, Parcelable, IRankInfo, IKeepClazz {

    public PopularityInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes, so pic must stay last in both.
     */
    public PopularityInfo(Parcel parcel) {
        popularity = parcel.readInt();
        level = parcel.readInt();
        up = parcel.readInt();
        title = parcel.readString();
        pic = parcel.readString();
    }

    /**
     * 人气
     */
    public int popularity;
    /**
     * 等级
     */
    public int level;
    /**
     * 到达下一等级还需要的钻石
     */
    public int up;
    /**
     * 头衔
     */
    public String title;

    public String pic;

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int getTotal() {
        return up;
    }

    /**
     * Field names differ from the JSON keys: level comes from "popularityLevel" and up from
     * "popularityUp". obj must not be null.
     */
    public void jsonToObject(JSONObject obj) {
        popularity = obj.optInt("popularity");
        level = obj.optInt("popularityLevel");
        up = obj.optInt("popularityUp");
        title = obj.optString("popularityTitle");
        pic = obj.optString("popularityPic");
    }

    public String toJsonString() {
        return GsonTools.gson.toJson(this);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(popularity);
        parcel.writeInt(level);
        parcel.writeInt(up);
        parcel.writeString(title);
        parcel.writeString(pic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PopularityInfo> CREATOR
            = new Parcelable.Creator<PopularityInfo>() {
        public PopularityInfo createFromParcel(Parcel in) {
            return new PopularityInfo(in);
        }

        public PopularityInfo[] newArray(int size) {
            return new PopularityInfo[size];
        }
    };

    @Override
    public int getLevel() {
        return level;
    }

    /**
     * The IRankInfo getters give fixed answers here: id is 0, and name, content and avatar are
     * null. Rank views given this object receive those values.
     */
    @Override
    public int getId() {
        return 0;
    }

    @Override
    public String getContent() {
        return null;
    }

    @Override
    public String getAvatar() {
        return null;
    }
}
