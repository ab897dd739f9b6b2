/*
 * Holds a user's wealth level, matching PopularityInfo field for field. jsonToObject fills it from
 * wealth-prefixed keys, and toJsonString serialises it through Gson. The Parcel constructor reads
 * wealth, level, up, title and pic in the order writeToParcel writes them.
 */
package com.obtalin.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtalin.family.net.utils.IJsonFormat;
import com.utils.GsonTools;
import com.utils.IKeepClazz;

import org.json.JSONObject;

/**
 * 财富信息
 */
public class WealthInfo implements IJsonFormat, Parcelable, IKeepClazz {
    /**
     * 财富值
     */
    public int wealth;
    /**
     * 财富等级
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

    public WealthInfo() {
    }

    /**
     * Used by CREATOR. Reading out of order would, for example, put the value of up into level.
     */
    public WealthInfo(Parcel parcel) {
        wealth = parcel.readInt();
        level = parcel.readInt();
        up = parcel.readInt();
        title = parcel.readString();
        pic = parcel.readString();
    }

    /**
     * Keys carry a "wealth" prefix, so level comes from "wealthLevel" and up from "wealthUp". obj
     * must not be null, since it is used directly.
     */
    public void jsonToObject(JSONObject obj) {
        wealth = obj.optInt("wealth");
        level = obj.optInt("wealthLevel");
        up = obj.optInt("wealthUp");
        title = obj.optString("wealthTitle");
        pic = obj.optString("wealthPic");
    }

    public String toJsonString() {
        return GsonTools.gson.toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(wealth);
        dest.writeInt(level);
        dest.writeInt(up);
        dest.writeString(title);
        dest.writeString(pic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WealthInfo> CREATOR
            = new Parcelable.Creator<WealthInfo>() {
        public WealthInfo createFromParcel(Parcel in) {
            return new WealthInfo(in);
        }

        public WealthInfo[] newArray(int size) {
            return new WealthInfo[size];
        }
    };
}
