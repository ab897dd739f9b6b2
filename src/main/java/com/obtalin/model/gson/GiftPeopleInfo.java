/*
 * One giver in a gift list, with uid, name and amount. It is filled from JSON through toObject,
 * parcelled for Android, and ordered by amount so that sorting puts the largest amount first.
 */
package com.obtalin.model.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtalin.template.IJsonToObject;

import org.json.JSONObject;

/**
 * 礼物 次数
 */

public class GiftPeopleInfo implements Comparable<GiftPeopleInfo>, Parcelable, IJsonToObject {
    public int uid;
    public String name;
    //金豆
    public int cost;

    /**
     * Sorts in descending cost. For example, when this cost is 5 and the other is 10, the result
     * is 1, so 10 goes first. Equal costs and a null argument both give 0.
     */
    @Override
    public int compareTo(GiftPeopleInfo another) {
        if (another == null) {
            return 0;
        }

        if (cost == another.cost) {
            return 0;
        } else if(cost < another.cost) {
            return 1;
        }
        else {
            return -1;
        }
    }

    /**
     * The amount comes from the gain key when it exists, otherwise from cost. If neither key is
     * present, cost keeps its current value.
     */
    @Override
    public void toObject(JSONObject json) {
        uid = json.optInt("uid");
        name = json.optString("name");
        if(json.has("gain")) {
            cost = json.optInt("gain");
        } else if(json.has("cost")) {
            cost = json.optInt("cost");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeString(this.name);
        dest.writeInt(this.cost);
    }

    public GiftPeopleInfo() {
    }

    public GiftPeopleInfo(Parcel in) {
        this.uid = in.readInt();
        this.name = in.readString();
        this.cost = in.readInt();
    }

    public static final Parcelable.Creator<GiftPeopleInfo> CREATOR = new Parcelable.Creator<GiftPeopleInfo>() {
        @Override
        public GiftPeopleInfo createFromParcel(Parcel source) {
            return new GiftPeopleInfo(source);
        }

        @Override
        public GiftPeopleInfo[] newArray(int size) {
            return new GiftPeopleInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
