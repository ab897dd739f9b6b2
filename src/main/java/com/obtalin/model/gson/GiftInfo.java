/*
 * Describes one gift and moves it across Android components as a Parcelable. A gift has an id,
 * name, price, quantity, icon, type, description, size flag, weight, gift kind and resource path.
 * The class defines gift kinds as TYPE_ constants, including negative values for red envelopes and
 * TYPE_EMPTY (-100). writeToParcel and the Parcel constructor share one field order.
 */
package com.obtalin.model.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.utils.IKeepClazz;

/**
 * 礼物
 */

public class GiftInfo implements Parcelable, IKeepClazz {
    //金星
    public static final int TYPE_GOLD = 0;
    //钻石
    public static final int TYPE_DIAMOND = 1;
    //打赏红包
    public static final int TYPE_RED_ENVELOPES = -1;
    //红包宝箱
    public static final int TYPE_RED_ENVELOPES_BOX = -2;
    //无礼物
    public static final int TYPE_EMPTY = -100;


    public int id;
    public String name;
    public int price;
    public int qty;
    public String icon;
    public int type;
    public String description;
    // 0:normal，1:big
    public int isBig;
    //权重
    public int weight;
    //礼物类型 0-普通 1-vipGif（不显示在APP）
    public int giftType;
    //礼物下载资源地址
    public String fileResource;

    /**
     * The order here is id, name, price, qty, icon, type, description, isBig, weight, giftType,
     * fileResource. The Parcel constructor must read the same sequence. Otherwise a string is read
     * where an int was written, and every later field comes out wrong.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.price);
        dest.writeInt(this.qty);
        dest.writeString(this.icon);
        dest.writeInt(this.type);
        dest.writeString(this.description);
        dest.writeInt(this.isBig);
        dest.writeInt(this.weight);
        dest.writeInt(this.giftType);
        dest.writeString(this.fileResource);
    }

    public GiftInfo() {
    }

    public GiftInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.price = in.readInt();
        this.qty = in.readInt();
        this.icon = in.readString();
        this.type = in.readInt();
        this.description = in.readString();
        this.isBig = in.readInt();
        this.weight = in.readInt();
        this.giftType = in.readInt();
        this.fileResource = in.readString();
    }

    public static final Parcelable.Creator<GiftInfo> CREATOR = new Parcelable.Creator<GiftInfo>() {
        @Override
        public GiftInfo createFromParcel(Parcel source) {
            return new GiftInfo(source);
        }

        @Override
        public GiftInfo[] newArray(int size) {
            return new GiftInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
