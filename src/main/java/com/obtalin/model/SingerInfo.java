/*
 * Moves a singer record through a Parcel. writeToParcel puts two ints and then three strings, and
 * the Parcel constructor reads them back in that same order.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Plain Parcelable holder with five fields.
 */
public class SingerInfo implements Parcelable {
    public int id;
    public int type;
    public String name;
    public String avatar;
    public String area;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.area);
    }

    public SingerInfo() {
    }

    /**
     * Reads in writeToParcel's order. Because a Parcel carries no field names, swapping the two
     * ints or any of the strings would put values in the wrong fields without any error.
     */
    protected SingerInfo(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.name = in.readString();
        this.avatar = in.readString();
        this.area = in.readString();
    }

    public static final Creator<SingerInfo> CREATOR = new Creator<SingerInfo>() {
        @Override
        public SingerInfo createFromParcel(Parcel source) {
            return new SingerInfo(source);
        }

        @Override
        public SingerInfo[] newArray(int size) {
            return new SingerInfo[size];
        }
    };
}
