/*
 * A second red envelope shape holding room, owner, coin totals, counts, top coin, message and
 * type. It is filled from JSON by Gson and passed between Android components as a Parcelable. The
 * owner is a nested OwnerInfo parcelled inside it. Unlike RedEnvelopesInfo, it has no equals
 * override, so two copies compare by identity.
 */
package com.obtalin.model.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.utils.IKeepClazz;

/**
 * 红包信息2
 */

public class RedEnvelopesInfo2 implements Parcelable, IKeepClazz {
    /**
     * Gson maps the JSON key id onto packetId.
     */
    @SerializedName("id")
    public int packetId;
    public int roomId;
    public OwnerInfo owner;
    public int totalCoin;
    //数量
    public int qty;
    //数量
    public int totalQty;
    public int topCoin;
    public String mess;
    public int type;

    /**
     * Tests type against the literal 3, the same number that RedEnvelopesInfo names TYPE_BOX.
     */
    public boolean isBox() {
        return type == 3;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.packetId);
        dest.writeInt(this.roomId);
        // The owner is written with its class name, so the constructor can rebuild it using
        // OwnerInfo's class loader. A null owner round-trips as null.
        dest.writeParcelable(this.owner, flags);
        dest.writeInt(this.totalCoin);
        dest.writeInt(this.qty);
        dest.writeInt(this.totalQty);
        dest.writeInt(this.topCoin);
        dest.writeString(this.mess);
        dest.writeInt(this.type);
    }

    public RedEnvelopesInfo2() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them, with the owner third.
     */
    public RedEnvelopesInfo2(Parcel in) {
        this.packetId = in.readInt();
        this.roomId = in.readInt();
        this.owner = in.readParcelable(OwnerInfo.class.getClassLoader());
        this.totalCoin = in.readInt();
        this.qty = in.readInt();
        this.totalQty = in.readInt();
        this.topCoin = in.readInt();
        this.mess = in.readString();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<RedEnvelopesInfo2> CREATOR = new Parcelable.Creator<RedEnvelopesInfo2>() {
        @Override
        public RedEnvelopesInfo2 createFromParcel(Parcel source) {
            return new RedEnvelopesInfo2(source);
        }

        @Override
        public RedEnvelopesInfo2[] newArray(int size) {
            return new RedEnvelopesInfo2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The owner's user id, nickname and coin total, parcelled as int, string and int and read back
     * in that order.
     */
    public static class OwnerInfo implements Parcelable {
        public int userId;
        public String nickname;
        public int totalCoins;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.userId);
            dest.writeString(this.nickname);
            dest.writeInt(this.totalCoins);
        }

        public OwnerInfo() {
        }

        public OwnerInfo(Parcel in) {
            this.userId = in.readInt();
            this.nickname = in.readString();
            this.totalCoins = in.readInt();
        }

        public static final Parcelable.Creator<OwnerInfo> CREATOR = new Parcelable.Creator<OwnerInfo>() {
            @Override
            public OwnerInfo createFromParcel(Parcel source) {
                return new OwnerInfo(source);
            }

            @Override
            public OwnerInfo[] newArray(int size) {
                return new OwnerInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
