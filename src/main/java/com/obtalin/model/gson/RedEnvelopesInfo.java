/*
 * Describes one red envelope (sender, room, song, recipient, counts, coins and message). It is
 * read from JSON with Gson and passed between Android components as a Parcelable. Two instances
 * are equal when their packet ids match, whatever their other fields hold.
 */
package com.obtalin.model.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.utils.IKeepClazz;

/**
 * 红包信息
 */

public class RedEnvelopesInfo implements Parcelable, IKeepClazz{
    //所有人
    public static final int TYPE_TO_ALL = 1;
    //点赞那个人
    public static final int TYPE_TO_SINGER = 2;
    //宝箱
    public static final int TYPE_BOX = 3;

    /**
     * Gson fills this field from the JSON key id rather than from the field name packetId.
     */
    @SerializedName("id")
    public int packetId;
    public String createTime;
    public int type;
    public int uid;
    public int songId;
    public int roomId;
    public int toUid;
    public int qty;
    public int coin;
    public String mess;
    public String username;
    public int totalQty;

    /**
     * True only when type equals TYPE_BOX (3).
     */
    public boolean isBox() {
        return type == TYPE_BOX;
    }

    /**
     * Compares packetId alone. A fresh copy of envelope 42 with a different qty or coin still
     * equals the old one, so list lookups that rely on equals match by id.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof RedEnvelopesInfo)) {
            return false;
        }
        RedEnvelopesInfo info = (RedEnvelopesInfo)obj;
        return packetId == info.packetId;
    }

    /**
     * The field order here must match the Parcel constructor exactly. Strings and ints are
     * interleaved, so a single mismatch shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.packetId);
        dest.writeString(this.createTime);
        dest.writeInt(this.type);
        dest.writeInt(this.uid);
        dest.writeInt(this.songId);
        dest.writeInt(this.roomId);
        dest.writeInt(this.toUid);
        dest.writeInt(this.qty);
        dest.writeInt(this.coin);
        dest.writeString(this.mess);
        dest.writeString(this.username);
        dest.writeInt(this.totalQty);
    }

    public RedEnvelopesInfo() {
    }

    public RedEnvelopesInfo(Parcel in) {
        this.packetId = in.readInt();
        this.createTime = in.readString();
        this.type = in.readInt();
        this.uid = in.readInt();
        this.songId = in.readInt();
        this.roomId = in.readInt();
        this.toUid = in.readInt();
        this.qty = in.readInt();
        this.coin = in.readInt();
        this.mess = in.readString();
        this.username = in.readString();
        this.totalQty = in.readInt();
    }

    public static final Parcelable.Creator<RedEnvelopesInfo> CREATOR = new Parcelable.Creator<RedEnvelopesInfo>() {
        @Override
        public RedEnvelopesInfo createFromParcel(Parcel source) {
            return new RedEnvelopesInfo(source);
        }

        @Override
        public RedEnvelopesInfo[] newArray(int size) {
            return new RedEnvelopesInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
