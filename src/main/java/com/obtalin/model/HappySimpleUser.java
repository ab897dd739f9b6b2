/*
 * Compact user record with uid, nick, head, level and two singer counters. fromJson builds it from
 * JSON, and writeToParcel and CREATOR carry it through Parcels in one field order. HappyContract
 * uses it for both singer and agent.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HappySimpleUser implements Parcelable {
    public int uid;
    public String nick;
    public String head;
    public int singersCount; //演唱中的签约数
    public int singersPrice; //演唱中的签约总价
    public int level;

    public HappySimpleUser() {
    }

    public HappySimpleUser(int i) {
    }

    public static HappySimpleUser fromJson(JSONObject json) {
        // This null result is what leaves HappyContract's singer or agent null when the key is
        // absent.
        if (json == null) return null;
        try {
            HappySimpleUser user = new HappySimpleUser();
            user.uid = json.optInt("uid");
            // optString gives an empty string for a missing nick or head, so a freshly parsed user
            // has no null strings.
            user.nick = json.optString("nick");
            user.head = json.optString("head");
            user.singersCount = json.optInt("singersCount");
            user.singersPrice = json.optInt("singersPrice");
            user.level = json.optInt("level");
            return user;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.uid);
        // writeString and readString also carry null, so a user built by the no-argument
        // constructor keeps null nick and head through the round trip.
        parcel.writeString(this.nick);
        parcel.writeString(this.head);
        parcel.writeInt(this.singersCount);
        parcel.writeInt(this.singersPrice);
        parcel.writeInt(this.level);
    }

    public static final Parcelable.Creator<HappySimpleUser> CREATOR = new Parcelable.Creator<HappySimpleUser>() {
        public HappySimpleUser createFromParcel(Parcel in) {
            HappySimpleUser user = new HappySimpleUser();
            user.uid = in.readInt();
            user.nick = in.readString();
            user.head = in.readString();
            user.singersCount = in.readInt();
            user.singersPrice = in.readInt();
            user.level = in.readInt();
            return user;
        }

        public HappySimpleUser[] newArray(int size) {
            return new HappySimpleUser[size];
        }
    };
}
