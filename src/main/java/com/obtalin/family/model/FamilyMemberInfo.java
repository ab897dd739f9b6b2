/*
 * Describes one family member, filled from a JSON object by fillFromJson and passed between
 * Android components as a Parcelable. CREATOR and writeToParcel use the same seven-field order:
 * uid, nick, position, contribution, joinTime, popularityLevel, popularityTitle. A change to one
 * needs the same change to the other.
 */
package com.obtalin.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtalin.family.net.utils.IJsonFormat;

import org.json.JSONObject;

public class FamilyMemberInfo implements Parcelable, IJsonFormat {
    /**
     * Declared before the fields it fills. This works because the anonymous creator touches them
     * only when createFromParcel runs, on a fresh instance.
     */
    public static final Parcelable.Creator<FamilyMemberInfo> CREATOR = new Parcelable.Creator() {
        public FamilyMemberInfo createFromParcel(Parcel source) {
            FamilyMemberInfo familyMemberInfo = new FamilyMemberInfo();
            familyMemberInfo.uid = source.readInt();
            familyMemberInfo.nick = source.readString();
            familyMemberInfo.position = source.readInt();
            familyMemberInfo.contribution = source.readInt();
            familyMemberInfo.joinTime = source.readLong();
            familyMemberInfo.popularityLevel = source.readInt();
            familyMemberInfo.popularityTitle = source.readString();
            return familyMemberInfo;
        }

        public FamilyMemberInfo[] newArray(int size) {
            return new FamilyMemberInfo[size];
        }
    };
    public int uid;
    public String nick;
    //职位
    public int position;
    //贡献值
    public int contribution;
    //加入时间
    public long joinTime;
    //人气等级
    public int popularityLevel;
    //人气头衔
    public String popularityTitle;

    /**
     * Uses opt getters, so absent keys give defaults rather than throwing. The popularity data
     * comes from keys prefixed with "popularity", and o must not be null.
     */
    public void fillFromJson(JSONObject o) {
        uid = o.optInt("uid");
        nick = o.optString("nick");
        position = o.optInt("position");
        contribution = o.optInt("contribution");
        joinTime = o.optLong("joinTime");
        popularityLevel = o.optInt("popularityLevel");
        popularityTitle = o.optString("popularityTitle");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(nick);
        dest.writeInt(position);
        dest.writeInt(contribution);
        dest.writeLong(joinTime);
        dest.writeInt(popularityLevel);
        dest.writeString(popularityTitle);
    }
}
