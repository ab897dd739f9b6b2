/*
 * One claim record for a red envelope, passed between Android components as a Parcelable. It holds
 * the claimer's uid and nickname, the coins, time and top flag, and an item id, quantity and name.
 */
package com.obtalin.model.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.utils.IKeepClazz;

/**
 * 领取记录信息
 */

public class RedEnvelopesRecordInfo implements Parcelable, IKeepClazz{
    public int uid;
    public String nickname;
    public int coins;
    public int time;
    public boolean isTop;
    public int itemId;
    public int itemQty;
    public String itemName;

    /**
     * Writes the fields in a fixed order that the Parcel constructor mirrors. isTop goes out as
     * one byte, 1 for true, and any nonzero byte reads back as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeString(this.nickname);
        dest.writeInt(this.coins);
        dest.writeInt(this.time);
        dest.writeByte(this.isTop ? (byte) 1 : (byte) 0);
        dest.writeInt(this.itemId);
        dest.writeInt(this.itemQty);
        dest.writeString(this.itemName);
    }

    public RedEnvelopesRecordInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them.
     */
    public RedEnvelopesRecordInfo(Parcel in) {
        this.uid = in.readInt();
        this.nickname = in.readString();
        this.coins = in.readInt();
        this.time = in.readInt();
        this.isTop = in.readByte() != 0;
        this.itemId = in.readInt();
        this.itemQty = in.readInt();
        this.itemName = in.readString();
    }

    public static final Parcelable.Creator<RedEnvelopesRecordInfo> CREATOR = new Parcelable.Creator<RedEnvelopesRecordInfo>() {
        @Override
        public RedEnvelopesRecordInfo createFromParcel(Parcel source) {
            return new RedEnvelopesRecordInfo(source);
        }

        @Override
        public RedEnvelopesRecordInfo[] newArray(int size) {
            return new RedEnvelopesRecordInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
