/*
 * Describes a user in an invite list. It is filled from JSON through the JSON constructor or
 * toObject, and passed between components as a Parcelable. The parcel writes and reads the same
 * five fields in the same order. isUid and selected travel in neither JSON nor the parcel, so they
 * come back false.
 */
package com.obtalin.im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtalin.template.IJsonToObject;

import org.json.JSONObject;

public class InviteInfo implements Parcelable, IJsonToObject{
    public int uid;
    public String nickname;
    public String headUrl;
    public String sign;
    public boolean isFan;
    // found by uid (put first in the invite list)
    public boolean isUid;

    public boolean selected;

    public InviteInfo(){

    }

    /**
     * Missing keys become 0, "" or false rather than throwing.
     */
    public InviteInfo(JSONObject jsonObject){
        readFromJson(jsonObject);
    }

    public final void readFromJson(JSONObject jsonObject) {
        uid = jsonObject.optInt("uid");
        nickname = jsonObject.optString("nickname");
        sign = jsonObject.optString("sign");
        // The JSON key "head" fills headUrl.
        headUrl = jsonObject.optString("head");
        isFan = jsonObject.optBoolean("isFan");
    }

    @Override
    public void toObject(JSONObject jsonObject) {
        readFromJson(jsonObject);
    }

    public final static Creator<InviteInfo> CREATOR = new Creator<InviteInfo>() {
        @Override
        public InviteInfo[] newArray(int size) {
            return new InviteInfo[size];
        }

        @Override
        public InviteInfo createFromParcel(Parcel source) {
            InviteInfo info = new InviteInfo();
            info.uid = source.readInt();
            info.nickname = source.readString();
            // The read order must match writeToParcel exactly. The boolean travels as one byte,
            // and any nonzero value means true.
            info.isFan = source.readByte() != 0;
            info.sign = source.readString();
            info.headUrl = source.readString();
            return info;
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(nickname);
        dest.writeByte((byte) (isFan ? 1 : 0));
        dest.writeString(sign);
        dest.writeString(headUrl);
    }
}
